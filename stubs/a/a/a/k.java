/*
 * Stand-in for the JSON library the serialization package was built against (package a.a.a), which
 * cannot be had: its generator, handing on to Jackson's JsonGenerator.
 */
package a.a.a;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public final class k {

	private final JsonGenerator out;

	k(JsonGenerator out) {
		this.out = out;
	}

	/** field name */
	public void a(String name) throws IOException {
		out.writeFieldName(name);
	}

	/** string value */
	public void d(String value) throws IOException {
		out.writeString(value);
	}

	public void a(boolean value) throws IOException {
		out.writeBoolean(value);
	}

	public void a(double value) throws IOException {
		out.writeNumber(value);
	}

	public void a(float value) throws IOException {
		out.writeNumber(value);
	}

	public void a(int value) throws IOException {
		out.writeNumber(value);
	}

	public void a(long value) throws IOException {
		out.writeNumber(value);
	}

	/** start of an object */
	public void f() throws IOException {
		out.writeStartObject();
	}

	/** end of an object */
	public void h() throws IOException {
		out.writeEndObject();
	}

	/** start of an array */
	public void b() throws IOException {
		out.writeStartArray();
	}

	/** end of an array */
	public void d() throws IOException {
		out.writeEndArray();
	}

	public void close() throws IOException {
		out.close();
	}
}
