/*
 * Schedules periodic notification checks. Each check asks the server for a sync marker, stores the
 * next check time under "next_time" and arms an alarm for it. When the network, the URI or the
 * response is unusable, it falls back to four hours. A positive attempt count is broadcast to this
 * package as a data update. resumeAlarm re-arms from the stored time, or checks at once if that
 * time has passed.
 */
package app.feedback;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.feedback.db.FeedbackDbHolder;
import feedback.net.FeedbackUrls;
import feedback.net.ResponseParser;
import feedback.net.SyncMarker;
import app.feedback.store.AlarmScheduler;
import app.feedback.store.PreferenceStore;
import app.settings.Logger;

import com.daldato.feedback.network.JsonRequest;
import com.daldato.feedback.util.DXFBConstants;
import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBNetworkState;

import java.net.URI;

import org.json.JSONObject;

public class NotifyScheduler extends FeedbackBase {
    public static volatile NotifyScheduler instance;

    public AlarmScheduler scheduler;

    public NotifyScheduler(Context context) {
        super(context);
        this.scheduler = new AlarmScheduler(context);
        // Creates the database holder singleton as part of building this scheduler.
        FeedbackDbHolder.getInstance(context);
    }

    /**
     * Double-checked locking on the volatile field builds one instance from the application
     * context; later calls ignore their context argument.
     */
    public static NotifyScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (NotifyScheduler.class) {
                if (instance == null) {
                    instance = new NotifyScheduler(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    public final void requestNotifyCheck() {

        URI uri = FeedbackUrls.notifyUri(context, FeedbackBase.feedbackUrl);
        if (DXBConfig.SHOULD_LOG) {
            Logger.log("checkNotify uri " + uri);
        }

        if (DXBNetworkState.isNetworkAvailable(context) && uri != null) {
            JsonRequest.get(context, 77829, uri, 0L, new JsonRequest.Callback() {

                @Override
                public void onResponse(@Nullable JSONObject jsonObject, long requestTime) {
                    SyncMarker syncMarker = null;
                    try {
                        if (jsonObject != null) {
                            int code = ResponseParser.getCode(jsonObject);
                            // Only code 200 yields a marker; any other code, a null body or a
                            // parse exception leaves syncMarker null and takes the four-hour
                            // fallback below.
                            if (code == 200) {
                                syncMarker = ResponseParser.parseSyncMarker(jsonObject);
                            }
                        }

                    } catch (Exception e) {
                        if (DXBConfig.SHOULD_LOG) {
                            e.printStackTrace();
                        }
                    }

                    if (syncMarker != null) {
                        // A sequence of zero or less is not used as a delay, so the else branch
                        // falls back to four hours (4 * 60 * 60 * 1000 = 14,400,000 ms, within int
                        // range).
                        if (syncMarker.getSequence() > 0) {
                            // The sequence is added to the current time in milliseconds; for
                            // example, 3,600,000 schedules the next check one hour from now.
                            long time = System.currentTimeMillis() + syncMarker.getSequence();
                            PreferenceStore.putLong(context, "next_time", time);
                            setAlarm(time, DXFBConstants.ACTION_CHECK_UPDATE);
                            if (DXBConfig.SHOULD_LOG) {
                                Logger.log(" set Notify alarm time is " + syncMarker.getSequence() + " log totoal " + syncMarker.getAttempts());
                            }

                        } else {
                            // retry in four hours
                            long time = System.currentTimeMillis() + 4 * 60 * 60 * 1000;
                            PreferenceStore.putLong(context, "next_time", time);
                            setAlarm(time, DXFBConstants.ACTION_CHECK_UPDATE);
                        }

                        // This broadcast does not depend on the branch above, so it fires whether
                        // or not the sequence was positive.
                        if (syncMarker.getAttempts() > 0) {
                            Intent intent = new Intent(DXFBConstants.ACTION_DATA_UPDATE);
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("update_number", syncMarker.getAttempts());
                            context.sendBroadcast(intent);
                        }

                    } else {
                        PreferenceStore.putLong(context, "next_time", System.currentTimeMillis() + 4 * 60 * 60 * 1000);
                        setAlarm(System.currentTimeMillis() + 4 * 60 * 60 * 1000, DXFBConstants.ACTION_CHECK_UPDATE);
                        if (DXBConfig.SHOULD_LOG) {
                            Logger.log(" set Notify alarm next time  4 hours later");
                        }
                    }
                }

            });
        } else {
            PreferenceStore.putLong(context, "next_time", System.currentTimeMillis() + 4 * 60 * 60 * 1000);
            setAlarm(System.currentTimeMillis() + 4 * 60 * 60 * 1000, DXFBConstants.ACTION_CHECK_UPDATE);
            if (DXBConfig.SHOULD_LOG) {
                Logger.log("set Notify alarm next time 4 hours later");
            }
        }
    }

    public void resumeAlarm(Context context) {
        // A missing value reads as -1, which is always in the past, so a first run checks
        // immediately.
        long nextTime = PreferenceStore.getLong(context, "next_time", -1L);
        // An overdue time triggers an immediate check rather than an alarm in the past; that check
        // uses the instance's context, not this parameter.
        if (nextTime < System.currentTimeMillis()) {
            requestNotifyCheck();
        } else {
            setAlarm(nextTime, DXFBConstants.ACTION_CHECK_UPDATE);
        }
    }


    /**
     * Delegates to AlarmScheduler; each call in this class passes ACTION_CHECK_UPDATE as the
     * action.
     */
    public void setAlarm(long nextTime, String actionCheckUpdate) {
        scheduler.setAlarm(nextTime, actionCheckUpdate);
    }
}
