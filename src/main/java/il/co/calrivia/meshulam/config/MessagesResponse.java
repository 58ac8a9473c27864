/*
 * Turns each top-level entry of the payload into a Message holding an id and a text, kept both in
 * a map under the entry's key and in a list. Messages can be ordered by id through compareTo.
 */
package il.co.calrivia.meshulam.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class MessagesResponse extends BaseResponse {
    private HashMap<String, Message> messagesMap;
    private List<Message> messages;

    public HashMap<String, Message> getMessagesMap() {
        return messagesMap;
    }

    public List<Message> getMessages() {
        return messages;
    }

    @Override
    protected void parseData(JSONObject data) {
        messagesMap = JsonHelper.parseMap(data, new Message());

        messages = new ArrayList<>(messagesMap.values());

        // The list holds the same Message objects as the map, in reversed map iteration order.
        Collections.reverse(messages);
    }

    /**
     * An inner class, so each Message is tied to its enclosing response. The instance made in
     * parseData serves only as a prototype whose parse builds new messages.
     */
    public class Message extends ApiResult implements Comparable {
        private int id;

        private String text;

        Message() {}

        int getId() {
            return id;
        }

        /**
         * Orders messages by subtracting their ids. For example, id 3 against id 7 gives -4, so id
         * 3 sorts first.
         */
        public int compareById(Message another) {
            return getId() - another.getId();
        }

        @Override
        public ApiResult parse(JSONObject data) {
            final Message message = new Message();

            // The fallback is the prototype's own id, which is 0 for the prototype created in
            // parseData.
            message.id = JsonHelper.getInteger(data, "id", id);
            message.text = JsonHelper.getString(data, "message", JsonHelper.defaultString());

            return message;
        }

        public String getText() {
            return text;
        }

        /**
         * Accepts only a Message; any other argument throws ClassCastException.
         */
        @Override
        public int compareTo(Object another) {
            return compareById((Message) another);
        }
    }
}
