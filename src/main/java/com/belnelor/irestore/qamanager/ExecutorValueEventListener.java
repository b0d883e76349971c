/*
 * Adapts Firebase value-listener callbacks so that each one is handed to a supplied Executor, and
 * the subclass handler runs wherever that executor runs its tasks. Both callback overrides are
 * final, so subclasses implement only the two Executor methods, and every callback goes through
 * the executor.
 */
package com.belnelor.irestore.qamanager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.Executor;

/**
 * Extend this class to ask the dispatcher to dispatch the call of
 * onDataChange(DataSnapshot snapshot) and onCancelled(DatabaseError error) to
 * the specified executor.
 */
public abstract class ExecutorValueEventListener implements
        ValueEventListener {
    /**
     * Runs each callback's task. The thread depends entirely on the executor passed in; e.g. a
     * single-thread executor runs the callbacks one at a time in arrival order.
     */
    protected final Executor executor;

    public ExecutorValueEventListener(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final void onDataChange(final DataSnapshot dataSnapshot) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onDataChangeExecutor(dataSnapshot);
            }
        });
    }

    @Override
    public final void onCancelled(final DatabaseError databaseError) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onCancelledExecutor(databaseError);
            }
        });
    }

    protected abstract void onDataChangeExecutor(DataSnapshot dataSnapshot);

    protected abstract void onCancelledExecutor(DatabaseError databaseError);
}
