package com.cyvetec.comic.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * The named values that go with a NotifyManager event. By convention "obj1" holds the object the
 * event is about (a Comment, a Review...), "topicId" the id of what it belongs to (a comic, a
 * feed, a topic), and flags or counts go under their own names ("like", "likeCount", "uid",
 * "follow", "fav").
 */
public class NotifyObject {
    private final Map<String, Object> args = new HashMap<String, Object>();

    public NotifyObject putArg(String key, Object value) {
        args.put(key, value);
        return this;
    }

    /**
     * The value stored under key, or defaultValue when there is none.
     */
    public Object getArgPrimitive(String key, Object defaultValue) {
        Object value = args.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The object stored under key; get() gives null when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T> ArgData<T> getArgObject(String key) {
        return new ArgData<T>((T) args.get(key));
    }

    public static class ArgData<T> {
        private final T data;

        ArgData(T data) {
            this.data = data;
        }

        public T get() {
            return data;
        }
    }
}
