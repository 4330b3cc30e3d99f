/*
 * Stand-in for the JSON library the serialization package was built against (package a.a.a), which
 * cannot be had: its parse exception, thrown where the text is no value of the kind read.
 */
package a.a.a;

import java.io.IOException;

public class h extends IOException {
	public h(IOException cause) {
		super(cause.getMessage(), cause);
	}
}
