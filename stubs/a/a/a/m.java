/*
 * Stand-in for the JSON library the serialization package was built against (package a.a.a), which
 * cannot be had: its parser, handing on to Jackson's JsonParser.
 */
package a.a.a;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class m {

	private final JsonParser in;

	m(JsonParser in) {
		this.in = in;
	}

	void next() throws IOException {
		in.nextToken();
	}

	/** the current token, null before the first and after the last */
	public f q() {
		JsonToken token = in.currentToken();
		return token == null ? null : f.valueOf(token.name());
	}

	/** the current token's text */
	public String m() throws IOException {
		return in.getText();
	}

	public int d() throws IOException {
		return in.getIntValue();
	}

	public long e() throws IOException {
		return in.getLongValue();
	}

	public float f() throws h {
		try {
			return in.getFloatValue();
		} catch (IOException e) {
			throw new h(e);
		}
	}

	public double g() throws h {
		try {
			return in.getDoubleValue();
		} catch (IOException e) {
			throw new h(e);
		}
	}
}
