package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database, which no served package provides: a small working
 * database kept in memory, one per running application and shared by every user signed in there.
 * A node is a map of children (in key order) or a text value; a node left empty is removed. Every
 * listener callback runs later on the main looper, never inside the call that registered or wrote.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private static Application owner;

    private final TreeMap<String, Object> root = new TreeMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    final Handler mainThread = new Handler(Looper.getMainLooper());
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || owner != application) {
            instance = new FirebaseDatabase();
            owner = application;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** Push keys are unique and sort in the order they were made. */
    String nextPushKey() {
        return String.format("-%019d", ++pushCount);
    }

    /** A copy of the node at path, or null when it is absent. */
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Writes value (null removes) at path without telling listeners. */
    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object child = node.get(key);
            if (!(child instanceof TreeMap)) {
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = (TreeMap<String, Object>) child;
        }
        parents.add(node);
        Object stored = copy(value);
        if (stored == null) node.remove(path.get(path.size() - 1));
        else node.put(path.get(path.size() - 1), stored);
        for (int i = parents.size() - 1; i > 0; i--) {
            if (parents.get(i).isEmpty()) parents.get(i - 1).remove(path.get(i - 1));
        }
    }

    /** Tells every listener whose view of the data has changed. */
    void changed() {
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.update();
        }
    }

    /** A deep copy with maps in key order, null entries and empty maps dropped. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) map.put(String.valueOf(entry.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }
}
