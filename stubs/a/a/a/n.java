/*
 * Stand-in for the JSON library the serialization package was built against (package a.a.a), which
 * cannot be had: its factory. Jackson's jackson-core does the work.
 */
package a.a.a;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public final class n {

	private final JsonFactory factory = new JsonFactory();

	public n(byte features) {
	}

	/** A generator writing to out. */
	public k a(Writer out) throws IOException {
		return new k(factory.createGenerator(out));
	}

	/** A parser reading in, standing on its first token. */
	public m a(Reader in) throws IOException {
		m parser = new m(factory.createParser(in));
		parser.next();
		return parser;
	}
}
