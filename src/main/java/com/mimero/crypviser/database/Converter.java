/*
 * Converts a Message to JSON and back with Gson, passing the Message type through an anonymous
 * TypeToken; only null input is special-cased.
 */
package com.mimero.crypviser.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mimero.crypviser.database.model.Message;

public class Converter
{
    public static String fromMessage(Message message)
    {
        if (message != null)
        {
            return new Gson().toJson(message, new TypeToken<Message>()
            {
            }.getType());
        }
        else
        {
            // A null message gives an empty string, which toMessage passes to Gson instead of
            // taking its null branch.
            return "";
        }
    }

    public static Message toMessage(String jsonMessage)
    {
        if (jsonMessage != null)
        {
            return new Gson().fromJson(jsonMessage, new TypeToken<Message>()
            {
            }.getType());
        }
        else
        {
            return null;
        }
    }
}
