/*
 * Defines the content URIs for feedback records, attachments, hot topics and topics under the
 * authority from LibraryConfig; each nested contract also inherits the BaseColumns _ID and _COUNT
 * column names.
 */
package feedback.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.daldato.baselibrary.LibraryConfig;

/**
 * Definitions for ContentProvider, it consists of several ContentProvider Contracts.
 * Every ContentProvider Contract provides a way to access certain resource.
 */
public final class FeedbackContract {

    public static final String authority = LibraryConfig.FEEDBACK_AUTHORITY;

    public static final class RecordsContract implements BaseColumns {

        public static final Uri contentUri = Uri.parse("content://" + authority + "/records");
    }

    public static final class AttachmentsContract implements BaseColumns {

        public static final Uri contentUri = Uri.parse("content://" + authority + "/atts");
    }

    public static final class HotTopicsContract implements BaseColumns {

        public static final Uri contentUri = Uri.parse("content://" + authority + "/hottopics");
    }

    public static final class TopicsContract implements BaseColumns {

        public static final Uri contentUri = Uri.parse("content://" + authority + "/topics");
    }

}
