package com.openfeint.internal.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateAdapter extends FieldAdapter {
    /**
     * Implement this to get the Date at resource that represents this field
     * On resources where the field should not be serialized, return null
     * @param resource the instance of the resource to get the field from
     */
    public abstract Date getDate(Resource resource);

    /**
     * Set the field to the parameter date
     * @param resource the instance of the resource to set the field on
     * @param date the new value of the field on a resource, can be null representing resource not having this field
     */
    public abstract void setDate(Resource resource, Date date);
    
    private static DateFormat dateFormat;
    static {
    	// Dates are written and parsed in UTC to the second; milliseconds are dropped, e.g.
    	// 12:00:00.750 is written as 12:00:00.
    	dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public final void writeField(Resource resource, JsonGenerator jgen, String name) throws IOException {
        Date date = getDate(resource);
        // A null date writes nothing under this name.
        if (date != null) {
            jgen.writeFieldName(name);
            jgen.writeString(dateFormat.format(date));
        }
    }

    @Override
    public final void readField(Resource resource, JsonParser jp) throws IOException {
        String val = jp.getText();
        // The text null clears the field, and so does any text the format cannot parse.
        if (val.equals("null")) {
            setDate(resource, null);
        } else {
            try {
				setDate(resource, dateFormat.parse(val));
			} catch (ParseException e) {
				setDate(resource, null);
			}
        }
    }

    @Override
    public final void copyField(Resource dst, Resource src) {
        setDate(dst, getDate(src));
    }
}
