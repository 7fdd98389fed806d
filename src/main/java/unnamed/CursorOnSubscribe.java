/*
 * Wraps a cursor query as an RxJava source. Each subscription runs the query again, so every
 * subscriber gets its own cursor, and the query, mapping and close all run on the thread that
 * subscribes.
 */
package unnamed;

import android.database.Cursor;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Emits one item per cursor row, mapped by the given function, then completes. The cursor is
 * always closed.
 */
public class CursorOnSubscribe<T> implements Observable.OnSubscribe<T> {
    private final Func0<Cursor> query;
    private final Func1<Cursor, T> mapper;

    public CursorOnSubscribe(Func0<Cursor> query, Func1<Cursor, T> mapper) {
        this.query = query;
        this.mapper = mapper;
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
        Cursor cursor = null;
        try {
            cursor = query.call();
            // A null cursor counts as zero rows, so the source then completes without items.
            // Unsubscribing stops the loop before the next row is read.
            while (cursor != null && cursor.moveToNext() && !subscriber.isUnsubscribed()) {
                subscriber.onNext(mapper.call(cursor));
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
        } catch (Exception e) {
            // A failure in the query, the cursor or the mapper ends the stream here.
            subscriber.onError(e);
        } finally {
            // The close sits in finally, so it runs after all rows are read, after an unsubscribe
            // stops early, and after a failure.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
