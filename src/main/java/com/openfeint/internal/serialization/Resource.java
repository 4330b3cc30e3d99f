/*
 * Base type for serializable records, with static registries of type descriptors keyed by class
 * and by name, filled once when the class loads. toJson creates a generator and hands it to
 * writeFields, which looks up the descriptor for the runtime class and walks its field map,
 * dispatching on each field's kind; nested resources recurse through writeFields. shallowCopy and
 * deepCopy each check the class relation first and then share copyFields. Every lookup is by exact
 * class, so each concrete type needs a registered descriptor.
 */
package com.openfeint.internal.serialization;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import com.openfeint.api.a.Achievement;
import com.openfeint.api.a.Leaderboard;
import com.openfeint.api.a.Score;
import com.openfeint.api.a.bd;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public abstract class Resource {
	
	
	/** The id of the resource */
	String resourceId;
	
    /**
     * Both maps hold ResourceInfo values; registering a second descriptor with the same class or
     * name replaces the earlier entry.
     */
    private static HashMap byClass = new HashMap();
    private static HashMap byName = new HashMap();
    
    // register the descriptors of all known resource types
    static {
        register(createBaseDescriptor());
        register(com.openfeint.internal.d.d.createDescriptor());
        register(com.openfeint.api.a.j.createDescriptor());
        register(com.openfeint.internal.d.o.createDescriptor());
        register(Achievement.createDescriptor());
        register(Leaderboard.createDescriptor());
        register(Score.createDescriptor());
        register(bd.createDescriptor());
        register(com.openfeint.api.a.n.createDescriptor());
    }
    
    /**
     * Returns a Resource description to derived types when they want to create a descriptor.
     */
    public static ResourceInfo createBaseDescriptor() {        
        ResourceInfo info = new ReflectiveResourceInfo(Resource.class);
        info.fields.put("id", new IdField());
        return info;
    }
  
    /**
     * A descriptor with a null name is stored by class only, so descriptorByName never returns it.
     */
    private static void register (ResourceInfo info) {
    	byClass.put(info.type, info);
        if (info.name != null)
            byName.put(info.name, info);
    }
    
    /**
     * Returns null when no registered descriptor carries this name.
     */
    public static ResourceInfo descriptorByName(String n) {
    	return (ResourceInfo)byName.get(n);
    }
    
    /**
     * Exact class match only: a subclass of a registered type gets null, and no superclass
     * fallback is tried here.
     */
    public static ResourceInfo descriptorFor(Class type) {             
        return (ResourceInfo)byClass.get(type);
    }

    /**
     * Output shape is {name:{field:value,...}}; for example, a descriptor named "score" with an
     * int field "rank" holding 3 gives {"score":{"rank":3}}.
     */
    private void writeFields(JsonGenerator jgen) throws IOException {
        ResourceInfo resourceInfo = descriptorFor(getClass());
        // The two writeStartObject calls here are paired with the two writeEndObject calls at the
        // end; each nested section below keeps the same pairing.
        jgen.writeStartObject();
        jgen.writeFieldName(resourceInfo.name);
        jgen.writeStartObject();
        Iterator iterator = resourceInfo.fields.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry itemEntry = (Entry) iterator.next();
            Field field = (Field) itemEntry.getValue();
            
            // json stuff here.
            if (field instanceof FieldAdapter) {
               ((FieldAdapter)field).writeField(this, jgen, (String)itemEntry.getKey());
               // Adapters write both their key and value, and some skip null values, so nothing
               // more is written for them here.
               continue;
            } 
                
            // A null list writes nothing; an empty list still writes the wrapper object with an
            // empty array.
            if (field instanceof ListField) {
                ListField listField = (ListField) field;
                
                List list = listField.getList(this);
                if (list != null) {
                    jgen.writeFieldName((String)itemEntry.getKey());
                    ResourceInfo listInfo = descriptorFor(listField.getElementType());
                    jgen.writeStartObject();
                    // The array key is the element descriptor's name plus "s", so elements named
                    // "score" give {"scores":[{"score":{...}},...]}.
                    jgen.writeFieldName(listInfo.name+"s");
                    jgen.writeStartArray();
                    Iterator listIterator = list.iterator();
                    while (listIterator.hasNext()) {
                        Resource item = (Resource) listIterator.next();
                        item.writeFields(jgen);
                    }
                    jgen.writeEndArray();
                    jgen.writeEndObject();
                }
            }
            // The nested resource's writeFields supplies its own braces, so none are written
            // around it.
            if (field instanceof ObjectField) {
            	Resource value = ((ObjectField)field).getValue(this);
            	if (value != null) {
            		jgen.writeFieldName((String)itemEntry.getKey());
            		value.writeFields(jgen);
            	}
            }
            if (field instanceof MapField) {
            	// getValues takes no resource argument; a null or empty map writes nothing.
            	HashMap h = ((MapField)field).getValues();
            	if (h != null && h.size() > 0) {
            		jgen.writeFieldName((String)itemEntry.getKey());
            		jgen.writeStartObject();
            		Iterator it = h.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry entry = (Entry)it.next();
                        jgen.writeFieldName((String)entry.getKey());
                        // Each value must be an Integer, so the map {"a":2} is written as
                        // key:{"a":2}.
                        jgen.writeNumber(((Integer)entry.getValue()).intValue());
                    }
					jgen.writeEndObject();            		
            	}
            }
        }
        // Closes the inner field object first, then the outer name wrapper.
        jgen.writeEndObject();
        jgen.writeEndObject();
    }
    
    /**
     * Walks the source class's descriptor, so in deepCopy only fields known to the source type are
     * set on this object; MapField entries are skipped.
     */
    private final void copyFields(Resource src) {
        ResourceInfo resourceInfo = descriptorFor(src.getClass());
        Iterator iterator = resourceInfo.fields.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry itemEntry = (Entry) iterator.next();
            Field field = (Field) itemEntry.getValue();
            
            if (field instanceof FieldAdapter) {
               ((FieldAdapter)field).copyField(this, src);
               continue;
            } 
                
            if (field instanceof ListField) {
                ((ListField)field).setList(this, ((ListField)field).getList(src));
            }
            if (field instanceof ObjectField) {
            	((ObjectField)field).setValue(this, ((ObjectField)field).getValue(src));
            }
        }
    }
    
    public final void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
    public final String getResourceId() {
        return resourceId;
    }
          
    public final void shallowCopy(Resource src) {
    	// Classes must match exactly; a subclass or superclass source throws.
    	if (src.getClass() != getClass()) {
    		throw new UnsupportedOperationException("You can only shallowCopy the same type of resource");
    	}
    	copyFields(src);
    }
    
    public final void deepCopy(Resource src) {
    	Class dstClass = getClass();
    	Class srcClass = src.getClass();
    	if (srcClass != Resource.class) {
	        // Climbs from this class until it meets the source class; for C extends B, a B source
	        // stops at B, while an unrelated A source climbs C, B, Resource and throws.
	        while (dstClass != srcClass && dstClass != Resource.class) {
	        	dstClass = dstClass.getSuperclass();
	        }
	        if (dstClass == Resource.class) {
	        	throw new UnsupportedOperationException(srcClass.getName() + " is not a superclass of " + getClass().getName());
	        }
    	}
    	copyFields(src);
    }
    
    public final String toJson() {
        StringWriter json = new StringWriter();
        JsonFactory f = new JsonFactory();
		JsonGenerator jgen;
		try {
			jgen = f.createGenerator(json);
			writeFields(jgen);
			// Closing the generator flushes its buffered output into the writer before toString
			// reads it.
			jgen.close();
		} catch (IOException e2) {
			// Only IOException is caught here, and it yields null instead of partial output.
			return null;
		}
        return json.toString();
    }

}
