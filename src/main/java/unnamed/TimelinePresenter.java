/*
 * Loads timelines, each a TimelineInfo paired with its media list, from a MediaLoader onto a view,
 * and lets the user play or queue their media on a device. Each attach hook calls restoreTimeline,
 * which runs the base onViewAttached and then loadTimeline. loadTimeline cancels any earlier
 * subscription, fetches timelines on the IO scheduler and hands each pair to the view on the main
 * thread. A click either opens a timeline or starts an image slideshow through the stream service;
 * each detach hook hands off to the base class.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.util.Pair;

import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimelinePresenter  extends LifecyclePresenter
{
    /**
     * The current timeline load; each loadTimeline call cancels it and stores a new one.
     */
    private Subscription subscription = null;

    private final MediaLoader timelineService;
    private final StreamService streamService;

    @Inject
    public TimelinePresenter(MediaLoader timelineService
        , Device device
        , StreamService streamService
        , EventBus batterySaver
    )
    {
        super(device, batterySaver);
        this.timelineService = timelineService;
        this.streamService = streamService;
    }

    private void showTimeline(TimelineInfo timeline, List<MediaInfo> items)
    {
        TimelineView view = (TimelineView) getView();
        if (view != null)
        {
            view.showTimeline(timeline, items);
        }
    }

    private void showQueuedCount(int count)
    {
        TimelineView view = (TimelineView) getView();
        if (null != view)
        {
            view.showAddToQueueMessage(count);
        }
    }

    private void showQueueError(StreamException e)
    {
        TimelineView view = (TimelineView) getView();
        if (null != view)
        {
            view.showStreamError(e);
        }
    }

    private void loadTimeline()
    {
        onStartView((LoadableView) getView());
        // Cancelling first keeps a reload, such as the one after a bad click position, from
        // delivering timelines twice.
        if (subscription != null)
        {
            subscription.unsubscribe();
        }

        subscription = timelineService.getTimelines()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Pair<TimelineInfo, List<MediaInfo>>>()
            {
                // Each pair is shown as it arrives rather than after the whole set.
                @Override
                public void onNext(Pair<TimelineInfo, List<MediaInfo>> timeline)
                {
                    onTimeline(timeline);
                }

                public void onTimeline(Pair<TimelineInfo, List<MediaInfo>> timeline)
                {
                    showTimeline(timeline.first, timeline.second);
                }

                @Override
                public void onError(Throwable e)
                {
                    reportError((LoadableView) getView(), e);
                }

                @Override
                public void onCompleted()
                {
                    onStopView((LoadableView) getView());
                }
            });
    }

    @Override
    public void dropView(Object view)
    {
        releaseView((TimelineView)view);
    }

    @Override
    protected void takeView(Object view)
    {
        restoreTimeline((TimelineView) view);
    }

    /**
     * Queues items one at a time, and each success shows the full list size rather than a running
     * count, so queuing 3 items can show 3 up to three times. A failure on one item is reported
     * and the loop moves on to the next.
     */
    public void queueAll(List<MediaInfo> items)
    {
        for (MediaInfo item : items)
        {
            try
            {
                streamService.queueMedia(
                    getDeviceId(),
                    item
                );
                showQueuedCount(items.size());
            }
            catch (DeviceDisconnectedException e)
            {
                onDeviceUnavailable();
            }
            catch (StreamException e)
            {
                showQueueError(e);
            }
        }
    }

    @Override
    public void detachView(PlayerView view)
    {
        releaseView((TimelineView) view);
    }

    @Override
    public void onViewDetached(LoadableView view)
    {
        releaseView((TimelineView) view);
    }

    @Override
    protected void attachViewBase(PlayerView view)
    {
        restoreTimeline((TimelineView) view);
    }

    @Override
    protected void onViewAttached(LoadableView view)
    {
        restoreTimeline((TimelineView) view);
    }

    /**
     * The base onViewAttached is called directly, because this class's override would loop back
     * here.
     */
    protected void restoreTimeline(TimelineView view)
    {
        Logger.debug("Before calling super.onViewTaken");
        super.onViewAttached(view);
        Logger.debug("Returned from super.onViewTaken");

        loadTimeline();
    }

    /**
     * The base onViewDetached is called directly, because this class's override would call back
     * into releaseView.
     */
    public void releaseView(TimelineView view)
    {
        super.onViewDetached(view);
    }

    /**
     * A click on the last grid cell, when the grid has fewer cells than the timeline has items,
     * opens the full timeline. With 6 cells and 10 items, position 5 opens it, while position 4,
     * or any position when there are 6 items or fewer, plays images from that position.
     */
    public void onTimelineClicked(Pair<TimelineInfo, List<MediaInfo>> timeline, int clickedPosition, int sizeOfGrid)
    {
        TimelineView view = (TimelineView) getView();
        Logger.debug("timeline item clicked, grid position %d, grid size %d", clickedPosition, sizeOfGrid);
        if (null != view)
        {
            if (clickedPosition == sizeOfGrid - 1 && sizeOfGrid < timeline.second.size())
            {
                view.onTimelineClicked(timeline.first);
            }
            else
            {
                try
                {
                    view.onTokenClicked(streamService.playImagesFrom(
                        getDeviceId(),
                        timeline.second,
                        clickedPosition
                    ));
                }
                catch (DeviceDisconnectedException e)
                {
                    Logger.error(e, "Couldn't stream because device is disconnected");
                    onDeviceUnavailable();
                }
                catch (IllegalArgumentException e)
                {
                    Logger.error(e, "Couldn't stream because position %d is incorrect (size=%d)", clickedPosition, sizeOfGrid);
                    onAttachedView(view);
                    loadTimeline();
                }
            }
        }
    }

    /**
     * Opens a timeline directly, without the grid-position check that onTimelineClicked applies.
     */
    public void selectTimeline(TimelineInfo timeline)
    {
        TimelineView view = (TimelineView) getView();
        if (null != view)
        {
            view.onTimelineClicked(timeline);
        }
    }

    public MediaType2 getSections()
    {
        return timelineService.getType();
    }
}
