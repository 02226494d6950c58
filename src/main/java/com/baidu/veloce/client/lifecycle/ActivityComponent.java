package com.baidu.veloce.client.lifecycle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plugin activity as the lifecycle events name it: its package, class and process. It crosses
 * from the stub process to the app-manager server, so it is Parcelable.
 */
public class ActivityComponent implements Parcelable {
    public String packageName;
    public String activityName;
    /** The activity's class name (the same as activityName). */
    public String className;
    public String processName;
    /** Names the activity within its app: its class in its process. */
    public String id;

    public ActivityComponent(String packageName, String activityName, String processName) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.className = activityName;
        this.processName = processName;
        this.id = activityName + "@" + processName;
    }

    protected ActivityComponent(Parcel in) {
        packageName = in.readString();
        activityName = in.readString();
        className = in.readString();
        processName = in.readString();
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(activityName);
        dest.writeString(className);
        dest.writeString(processName);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActivityComponent> CREATOR = new Creator<ActivityComponent>() {
        @Override
        public ActivityComponent createFromParcel(Parcel in) {
            return new ActivityComponent(in);
        }

        @Override
        public ActivityComponent[] newArray(int size) {
            return new ActivityComponent[size];
        }
    };

    @Override
    public String toString() {
        return "ActivityComponent{" + packageName + "/" + activityName + " in " + processName + "}";
    }
}
