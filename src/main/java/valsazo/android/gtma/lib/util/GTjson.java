/*
 * Builds Gson instances that read and write java.util.Date in the "/Date(millis)/" text form.
 * get() creates a new Gson on each call with DateTypeAdapter registered, so callers should reuse
 * the instance they receive.
 */
package valsazo.android.gtma.lib.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * GSON快捷工具类，用于解决与.Net API交互时日期类型的格式问题
 * 日期类型序列化为：/Date(毫秒数)/
 */
public class GTjson {
    public static Gson get() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create();
    }

    static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Removes every non-digit character and parses what is left as epoch milliseconds. For
            // example, "/Date(1500000000000)/" becomes 1500000000000. If no digits remain, or the
            // number overflows a long, the result is null.
            String strTime = json.getAsString();
            strTime = strTime.replaceAll("[^0-9]","");
            if(!TextUtils.isEmpty(strTime)){
                try{
                    return new Date(Long.parseLong(strTime));
                }catch (NumberFormatException ignored){}
            }
            return null;
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the opposite form, so serializing and then deserializing a non-negative time
            // gives back the same instant.
            String strTime = "/Date("+ src.getTime()+")/";
            return new JsonPrimitive(strTime);
        }

    }
}
