/*
 * Tests Resource's JSON writing, copying, field reading and descriptor lookup against the
 * Achievement, Score and Leaderboard types. The first test adds list, object, map and date fields
 * to Score's shared descriptor, backs them with the static values map, and removes them in finally
 * so the other tests see the descriptor unchanged. parser hands each adapter a parser already
 * standing on its value token. The expected JSON strings fix the key order, which follows the
 * order the fields were put in.
 */
package com.openfeint.internal.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import com.openfeint.api.a.Achievement;
import com.openfeint.api.a.Leaderboard;
import com.openfeint.api.a.Score;
import com.openfeint.api.a.bd;
import com.openfeint.api.a.j;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerializationTest {

	/** A resource of fields the registered types do not have, held by the test. */
	private static final Map<String, Object> values = new HashMap<>();

	/** A parser standing on the first token of json. */
	private static JsonParser parser(String json) throws IOException {
		JsonParser parser = new JsonFactory().createParser(json);
		// readField is called with the current token already on the value, so the first token is
		// consumed here.
		parser.nextToken();
		return parser;
	}

	@Test
	public void toJsonWritesTheDescriptorNameAroundAdapterListObjectAndMapFields() {
		Achievement achievement = new Achievement("617332");
		// After load with a callback that does nothing, the achievement writes its id, progress
		// 0.0 and unlocked false, wrapped in its descriptor's name.
		achievement.load(() -> { });
		assertEquals("{\"achievement\":{\"id\":\"617332\",\"progress\":0.0,\"unlocked\":false}}", achievement.toJson());

		// descriptorFor returns the shared descriptor, so the fields put in here change every
		// Score until finally removes them.
		ResourceInfo info = Resource.descriptorFor(Score.class);
		info.fields.put("achievements", new ListField() {
			public List getList(Resource resource) { return (List) values.get("list"); }
			public void setList(Resource resource, List list) { values.put("list", list); }
			public Class getElementType() { return Achievement.class; }
		});
		info.fields.put("best", new ObjectField() {
			public Resource getValue(Resource resource) { return (Resource) values.get("object"); }
			public void setValue(Resource resource, Resource value) { values.put("object", value); }
		});
		info.fields.put("counts", new MapField() {
			public HashMap getValues() { return (HashMap) values.get("map"); }
		});
		info.fields.put("date", new DateAdapter() {
			public Date getDate(Resource resource) { return (Date) values.get("date"); }
			public void setDate(Resource resource, Date date) { values.put("date", date); }
		});
		try {
			values.put("list", List.of(new Achievement("1")));
			values.put("object", new Achievement("2"));
			values.put("map", new HashMap<>(Map.of("peeps", 3)));
			values.put("date", new Date(1500L));
			// Nested resources keep their own name wrapper, and the list sits under a key named by
			// the item descriptor's name. The map is written as plain keys, and the date is
			// written as text: 1500 ms past the epoch becomes 00:00:01, with the half second
			// dropped.
			assertEquals("{\"score\":{\"score\":42,\"achievements\":{\"achievements\":[{\"achievement\":{\"id\":\"1\",\"progress\":0.0,"
				+ "\"unlocked\":false}}]},\"best\":{\"achievement\":{\"id\":\"2\",\"progress\":0.0,\"unlocked\":false}},\"counts\":{\"peeps\":3},\"date\":\"1970-01-01 00:00:01\"}}",
				new Score(42).toJson());

			// null string, date, list and object and an empty map are left out; an empty list is written
			values.put("list", new ArrayList<>());
			values.put("object", null);
			values.put("map", new HashMap<>());
			values.put("date", null);
			assertEquals("{\"score\":{\"score\":42,\"achievements\":{\"achievements\":[]}}}", new Score(42).toJson());
			// A null list, unlike an empty one, drops the key entirely.
			values.put("list", null);
			assertEquals("{\"score\":{\"score\":42}}", new Score(42).toJson());
		} finally {
			// Removing the fields by key restores the descriptor even when an assertion above
			// failed.
			for (String key : new String[] { "achievements", "best", "counts", "date" }) info.fields.remove(key);
		}
	}

	@Test
	public void copiesTakeTheSourceDescriptorsFieldsAndRefuseOtherTypes() {
		Achievement done = new Achievement("617342");
		done.unlock();
		Achievement copy = new Achievement("x");
		// A shallow copy overwrites the id as well, so the copy writes 617342 in place of x.
		copy.shallowCopy(done);
		assertEquals("{\"achievement\":{\"id\":\"617342\",\"progress\":100.0,\"unlocked\":true}}", copy.toJson());

		bd parent = new bd();
		parent.setResourceId("7");
		bd child = new bd() { };
		// child is an anonymous subclass of bd; copying from the parent type into it succeeds and
		// brings the id across.
		child.deepCopy(parent);
		assertEquals("7", child.getResourceId());

		// The reverse direction, a parent instance copying from its subclass, throws for both
		// kinds of copy.
		assertThrows(UnsupportedOperationException.class, () -> parent.shallowCopy(child));
		assertThrows(UnsupportedOperationException.class, () -> parent.deepCopy(child));
	}

	@Test
	public void adaptersReadTheirValuesByTheirRules() throws IOException {
		Achievement achievement = new Achievement("1");
		BooleanAdapter unlocked = (BooleanAdapter) Resource.descriptorFor(Achievement.class).fields.get("unlocked");
		// Three forms count as true: JSON true, the string 1 and an uppercase YES. The flag is
		// reset before each read, so only the read itself can set it.
		for (String json : new String[] { "true", "\"1\"", "\"YES\"" }) {
			unlocked.setBoolean(achievement, false);
			unlocked.readField(achievement, parser(json));
			assertTrue(json, achievement.toJson().contains("\"unlocked\":true"));
		}
		// There is no reset here: the first read has to turn true back to false, and the number 0
		// also counts as false.
		for (String json : new String[] { "false", "\"no\"", "0" }) {
			unlocked.readField(achievement, parser(json));
			assertTrue(json, achievement.toJson().contains("\"unlocked\":false"));
		}

		// an unreadable float keeps the old value
		FieldAdapter progress = (FieldAdapter) Resource.descriptorFor(Achievement.class).fields.get("progress");
		// 12.5 is stored first, and the string that follows cannot be read as a float, so 12.5
		// stays.
		progress.readField(achievement, parser("12.5"));
		progress.readField(achievement, parser("\"lots\""));
		assertTrue(achievement.toJson().contains("\"progress\":12.5"));

		FieldAdapter id = (FieldAdapter) Resource.descriptorFor(Achievement.class).fields.get("id");
		// A JSON null clears the id, which also drops it from the output.
		id.readField(achievement, parser("null"));
		assertNull(achievement.getResourceId());
		id.readField(achievement, parser("\"9\""));
		assertEquals("9", achievement.getResourceId());

		Score score = new Score(0);
		((FieldAdapter) Resource.descriptorFor(Score.class).fields.get("score")).readField(score, parser("9000000000"));
		assertTrue(score.toJson().contains("9000000000"));

		// A one-element array lets the anonymous adapters below store into a local variable.
		Object[] held = new Object[1];
		IntAdapter count = new IntAdapter() {
			public int getInt(Resource resource) { return (Integer) held[0]; }
			public void setInt(Resource resource, int n) { held[0] = n; }
		};
		count.readField(score, parser("17"));
		assertEquals(17, held[0]);
		// an unreadable int stores 0
		count.readField(score, parser("\"many\""));
		assertEquals(0, held[0]);

		DoubleAdapter ratio = new DoubleAdapter() {
			public double getDouble(Resource resource) { return (Double) held[0]; }
			public void setDouble(Resource resource, double d) { held[0] = d; }
		};
		ratio.readField(score, parser("0.25"));
		assertEquals(0.25, held[0]);
		// Unlike the int and float adapters, the double adapter lets the parse error through.
		assertThrows(JsonParseException.class, () -> ratio.readField(score, parser("\"half\"")));

		DateAdapter date = new DateAdapter() {
			public Date getDate(Resource resource) { return (Date) held[0]; }
			public void setDate(Resource resource, Date d) { held[0] = d; }
		};
		// Dates are read in the same format they are written in; one day plus one second is
		// 86401000 ms.
		date.readField(score, parser("\"1970-01-02 00:00:01\""));
		assertEquals(new Date(86401000L), held[0]);
		// The string null and any text that cannot be parsed both store null, replacing a date
		// that was already there.
		date.readField(score, parser("\"null\""));
		assertNull(held[0]);
		held[0] = new Date();
		date.readField(score, parser("\"yesterday\""));
		assertNull(held[0]);
	}

	@Test
	public void descriptorsAreFoundByClassAndByName() {
		// Lookup by name matches each descriptor's name, and the same descriptor object comes back
		// by class and by name.
		assertSame(Achievement.class, Resource.descriptorByName("achievement").type);
		assertSame(Resource.descriptorByName("score"), Resource.descriptorFor(Score.class));
		assertSame(Leaderboard.class, Resource.descriptorByName("leaderboard").type);
		// the base descriptor and the unnamed ones are found by class only
		assertTrue(Resource.descriptorFor(Resource.class).fields.get("id") instanceof IdField);
		assertSame(j.class, Resource.descriptorFor(j.class).type);
		assertNull(Resource.descriptorByName("nothing"));
		// A class that is not a resource has no descriptor and gives null, not an exception.
		assertNull(Resource.descriptorFor(SerializationTest.class));
	}
}
