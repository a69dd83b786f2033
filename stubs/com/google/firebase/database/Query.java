package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for Firebase's Query over the in-memory FirebaseDatabase: children in key order,
 * optionally only those up to endAt (inclusive) and only the last limitToLast of them, a window
 * that moves as children come and go.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String endAt;
    private final int limit;

    Query(FirebaseDatabase database, List<String> path, String endAt, int limit) {
        this.database = database;
        this.path = path;
        this.endAt = endAt;
        this.limit = limit;
    }

    /**
     * Keys always sort here as plain strings in a TreeMap. Firebase instead puts keys that parse
     * as 32-bit integers first, in numeric order, and returns a new Query.
     */
    public Query orderByKey() {
        return this;
    }

    public Query endAt(String key) {
        return new Query(database, path, key, limit);
    }

    /**
     * A count of 0 or less leaves the window unlimited here, since view checks limit > 0, unlike
     * Firebase, which rejects a limit that is not positive.
     */
    public Query limitToLast(int count) {
        return new Query(database, path, endAt, count);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        new Registration(listener, null).attach();
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        database.mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot(view()));
            }
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        new Registration(null, listener).attach();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        remove(listener);
    }

    private void remove(Object listener) {
        for (Registration registration : new ArrayList<>(database.registrations)) {
            if ((registration.valueListener == listener || registration.childListener == listener)
                    && registration.query.path.equals(path)) {
                registration.active = false;
                database.registrations.remove(registration);
            }
        }
    }

    /** What this query sees now: a copy of its node, cut to its window. */
    @SuppressWarnings("unchecked")
    Object view() {
        Object node = database.read(path);
        if (!(node instanceof TreeMap)) return node;
        TreeMap<String, Object> children = (TreeMap<String, Object>) node;
        if (endAt != null) children = new TreeMap<>(children.headMap(endAt, true));
        while (limit > 0 && children.size() > limit) children.pollFirstEntry();
        return children.isEmpty() ? null : children;
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(new DatabaseReference(database, path), value);
    }

    /** A listener that stays attached, with the view it was last told of. */
    class Registration {
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final Query query = Query.this;
        boolean active = true;
        private Object last;

        Registration(ValueEventListener valueListener, ChildEventListener childListener) {
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void attach() {
            database.registrations.add(this);
            Object now = view();
            tell(null, now);
            last = now;
        }

        void update() {
            Object now = view();
            if (!Objects.equals(now, last)) tell(last, now);
            last = now;
        }

        private void tell(final Object before, final Object now) {
            if (valueListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueListener.onDataChange(snapshot(now));
                    }
                });
                return;
            }
            final Map<String, Object> old = children(before);
            final Map<String, Object> current = children(now);
            for (final String key : old.keySet()) {
                if (!current.containsKey(key)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(snapshot(before).child(key));
                        }
                    });
                }
            }
            String previous = null;
            for (final String key : current.keySet()) {
                final String previousKey = previous;
                final boolean added = !old.containsKey(key);
                if (added || !Objects.equals(old.get(key), current.get(key))) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DataSnapshot child = snapshot(now).child(key);
                            if (added) childListener.onChildAdded(child, previousKey);
                            else childListener.onChildChanged(child, previousKey);
                        }
                    });
                }
                previous = key;
            }
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> children(Object value) {
            return value instanceof TreeMap ? (Map<String, Object>) value : new TreeMap<String, Object>();
        }

        private void post(final Runnable event) {
            database.mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (active) event.run();
                }
            });
        }
    }
}
