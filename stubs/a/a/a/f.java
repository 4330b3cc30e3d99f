/*
 * Stand-in for the JSON library the serialization package was built against (package a.a.a), which
 * cannot be had: its token type, with the names of Jackson's JsonToken.
 */
package a.a.a;

public enum f {
	NOT_AVAILABLE, START_OBJECT, END_OBJECT, START_ARRAY, END_ARRAY, FIELD_NAME, VALUE_EMBEDDED_OBJECT,
	VALUE_STRING, VALUE_NUMBER_INT, VALUE_NUMBER_FLOAT, VALUE_TRUE, VALUE_FALSE, VALUE_NULL
}
