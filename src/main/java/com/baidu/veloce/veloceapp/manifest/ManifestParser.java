/*
 * Reads an Android manifest through an XmlPullParser and turns the activity intent filters that
 * qualify as browsable VIEW entry points into ComponentInfo entries. parseManifest walks the
 * document, taking package, versionName and versionCode from the manifest tag and handing the
 * application tag to parseApplication; that passes each activity to parseActivity, which sends
 * each intent filter to parseIntentFilter, whose data tags feed an IntentFilterCollector through
 * parseDataTag. Each filter carries an order value that is used to sort its group before the
 * groups are flattened. Attribute values that begin with "@" are rewritten to hexadecimal
 * references and, in data tags, resolved to strings through the Resources built in the
 * constructor.
 */
package com.baidu.veloce.veloceapp.manifest;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.searchbox.veloce.common.util.log.VeloceLog;
import com.baidu.veloce.util.CompatUtils;
import com.baidu.veloce.util.Preconditions;
import com.baidu.veloce.veloceapp.model.ActivityInfo2;
import com.baidu.veloce.veloceapp.model.ComponentInfo;
import com.baidu.veloce.veloceapp.model.IntentData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Veloce manifest解析引擎
 */
public class ManifestParser {
    /**
     * 读取manifest所需要的资源
     */
    public Resources resources;

    /**
     * 创建resources时抛出的异常，创建成功时为null
     */
    private Exception resourcesError;

    /**
     * Builds the Resources used to resolve "@" references in data tag attributes. If creation
     * throws, the exception is printed and kept, and resources stays null.
     */
    public ManifestParser(Context context, String sourceDir) {
        try {
            //这边实例化resource，后续解析资源文件时会用到
            resources = CompatUtils.createResourcesForPath(context, sourceDir);
        } catch (Exception e) {
            // The exception is kept so resolveResourceValue can attach it as the cause when a
            // resource lookup is later attempted without Resources.
            resourcesError = e;
            e.printStackTrace();
        }
    }

    // Manifest attributes, given by namespace and name.
    public static final String noNamespace = null;

    /**
     * Each constant pairs a namespace URI with a local name for XmlPullParser.getAttributeValue;
     * constants with a null namespace match unprefixed attributes such as package and split.
     */
    public static final AttributeName androidOrder = new AttributeName("http://schemas.android.com/apk/res/android", "order");
    public static final AttributeName instantAtom =
            new AttributeName("http://schemas.android.com/instantapps", "atom");
    public static final AttributeName instantEnabled =
            new AttributeName("http://schemas.android.com/instantapps", "enabled");
    public static final AttributeName androidHost = new AttributeName("http://schemas.android.com/apk/res/android", "host");
    public static final AttributeName instantOrder =
            new AttributeName("http://schemas.android.com/instantapps", "order");
    public static final AttributeName androidName = new AttributeName("http://schemas.android.com/apk/res/android", "name");
    public static final AttributeName packageAttribute = new AttributeName(noNamespace, "package");
    public static final AttributeName androidPath = new AttributeName("http://schemas.android.com/apk/res/android", "path");
    public static final AttributeName androidPathPattern =
            new AttributeName("http://schemas.android.com/apk/res/android", "pathPattern");
    public static final AttributeName androidPathPrefix =
            new AttributeName("http://schemas.android.com/apk/res/android", "pathPrefix");
    public static final AttributeName androidPort = new AttributeName("http://schemas.android.com/apk/res/android", "port");
    public static final AttributeName split = new AttributeName(null, "split");
    public static final AttributeName splitName = new AttributeName("http://schemas.android.com/apk/res/android", "splitName");
    public static final AttributeName versionCode =
            new AttributeName("http://schemas.android.com/apk/res/android", "versionCode");
    public static final AttributeName versionName =
            new AttributeName("http://schemas.android.com/apk/res/android", "versionName");

    public static class AttributeName {
        public final String namespace;
        public final String name;

        public AttributeName(String namespace, String name) {
            this.namespace = namespace;
            this.name = name;
        }
    }

    /**
     * An absent or empty package attribute fails here, but parseManifest calls this only on
     * reaching the application tag, so a manifest with no application tag never runs this check.
     */
    private void validatePackageName(String packageName) throws ManifestException {
        if (TextUtils.isEmpty(packageName)) {
            throw new ManifestException(
                    "<manifest> tag in AndroidManifest.xml " + "does not contain package attribute or it is empty.");
        }
    }

    // Holds the assigned priority of the component. Used to compare and sort by priority.
    public static class PrioritizedFilters implements Comparable {
        public final int priority;
        public final List<ComponentInfo> filters;

        public PrioritizedFilters(List<ComponentInfo> filters, int priority) {
            this.priority = priority;
            this.filters = filters;
        }

        public int compareByPriority(PrioritizedFilters another) {
            // Ascending order: lower values sort first, so an order 0 group comes before an order
            // 5 group. Comparing instead of subtracting keeps extreme int values from overflowing.
            return this.priority < another.priority ? -1 : (this.priority == another.priority ? 0 : 1);
        }

        @Override
        public int compareTo(Object obj) {
            // The raw Comparable means the argument must be another PrioritizedFilters; any other
            // type makes the cast throw ClassCastException.
            return compareByPriority((PrioritizedFilters) obj);
        }
    }

    // parsing helpers:
    public static class TagIterator {
        public final XmlPullParser parser;
        public final int startDepth;

        public TagIterator(XmlPullParser parser) {
            this.parser = parser;
            // Depth is captured at construction, so the iterator must be created while the parser
            // sits on the start tag whose contents are to be visited.
            this.startDepth = parser.getDepth();
        }

        public boolean advance() throws IOException, XmlPullParserException {
            int xmlEventType = this.parser.next();
            // Stops at END_DOCUMENT (1) or at an END_TAG (3) back at the starting depth, which is
            // the close of the element the iterator began on. Deeper end tags keep it going, so
            // every descendant is visited, not only direct children.
            return xmlEventType != 1 && (xmlEventType != 3 || this.parser.getDepth() > this.startDepth);
        }
    }

    // parsing code:
    private ComponentInfo[] parseApplication(XmlPullParser parser, boolean isComponentSplit)
            throws ManifestException, IOException, XmlPullParserException {
        Preconditions.checkState(isStartTag("application", parser), "not at application");
        List<PrioritizedFilters> prioritizedComponents = new ArrayList<>();

        TagIterator ti = new TagIterator(parser);
        while (ti.advance()) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && ("activity".equals(parser.getName()))) {
                // Only the filter groups are kept; the ActivityInfo2 returned in the pair's first
                // slot is dropped here.
                prioritizedComponents.addAll(parseActivity(parser, isComponentSplit).second);
            }
        }

        // Parsing completed.
        Collections.sort(prioritizedComponents);
        List<ComponentInfo> intentData = new ArrayList<>();
        // Collections.sort is stable, so groups with equal priority keep their document order, and
        // flattening keeps each group's own host and path order.
        for (PrioritizedFilters filters : prioritizedComponents) {
            intentData.addAll(filters.filters);
        }
        // An application with no qualifying filters yields an empty array rather than null.
        return intentData.toArray(new ComponentInfo[0]);
    }

    /**
     * activity节点解析
     * 同步解析Intent Filter里的数据，放在链表里
     * @param parser 解析引擎
     */
    private Pair<ActivityInfo2, List<PrioritizedFilters>> parseActivity(XmlPullParser parser, boolean isComponentSplit)
            throws ManifestException, IOException, XmlPullParserException {
        Preconditions.checkState(isStartTag("activity", parser), "Parser not at activity.");

        ActivityInfo2 activityInfo2 = new ActivityInfo2();
        List<PrioritizedFilters> filters = new ArrayList<>();

        // A missing name becomes an empty string, and that value is copied into every
        // ComponentInfo built for this activity.
        activityInfo2.name = getAttributeValueOrDefault(androidName, parser, "");
        activityInfo2.processName = parseProcessName(parser, isComponentSplit);

        TagIterator ti = new TagIterator(parser);
        while (ti.advance()) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && ("intent-filter".equals(parser.getName()))) {
                // A null pair means the filter is disabled or does not qualify, so it adds nothing
                // to the list.
                Pair<Integer, List<IntentData>> pair = parseIntentFilter(parser);
                if (pair != null) {
                    filters.add(new PrioritizedFilters(createComponentInfos(pair.second, activityInfo2.processName,
                            activityInfo2.name), pair.first));
                }
            }
        }
        return new Pair<>(activityInfo2, filters);
    }

    private String parseProcessName(XmlPullParser parser, boolean isComponentSplit) throws XmlPullParserException {
        // Use the atom attribute unless isComponentSplit is set or it is empty; else splitName, then split.
        String processName = getAttributeValueOrDefault(instantAtom, parser, "");
        if (isComponentSplit || TextUtils.isEmpty(processName)) {
            // split is read first as the fallback, so splitName wins when both exist. Example:
            // with isComponentSplit true, no splitName and split="s", the result is "s"; with
            // neither attribute, it is empty.
            processName = getAttributeValueOrDefault(splitName, parser, getAttributeValueOrDefault(split, parser, ""));
        }
        return processName;
    }

    public ManifestInfo parseManifest(XmlPullParser parser, boolean isComponentSplit)
            throws ManifestException, IOException, XmlPullParserException {
        String packageName = null;
        String versionCodeValue = null;
        String versionName = null;
        ComponentInfo[] componentInfo = null;

        TagIterator ti = new TagIterator(parser);
        while (ti.advance()) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("manifest".equals(parser.getName())) {
                    // If several manifest tags appear, the values from the last one seen are kept.
                    packageName = getAttributeValueOrDefault(packageAttribute, parser, null);
                    versionName = getAttributeValueOrDefault(ManifestParser.versionName, parser, null);
                    versionCodeValue = getAttributeValueOrDefault(versionCode, parser, null);

                } else if ("application".equals(parser.getName())) {
                    // The package must already be known when application is reached, so the
                    // manifest tag has to come before it in the walk.
                    validatePackageName(packageName);
                    // With no application tag, componentInfo stays null and is returned that way
                    // in the ManifestInfo.
                    componentInfo = parseApplication(parser, isComponentSplit);
                }
            }
        }
        // Version checks run only after the whole document is read, so a missing versionCode fails
        // even when components were parsed. Neither version value is stored in the result.
        if (TextUtils.isEmpty(versionCodeValue)) {
            throw new ManifestException(
                    "<manifest> tag in AndroidManifest.xml does" + " not contain versionCode attribute or it is empty" + ".");
        }
        if (TextUtils.isEmpty(versionName)) {
            throw new ManifestException(
                    "<manifest> tag in AndroidManifest.xml does" + " not contain versionName attribute or it is empty" + ".");
        }

        // Parsing completed
        return new ManifestInfo(packageName, componentInfo);
    }

    /**
     * Given a string pointing to a resource as "@" followed by a hexadecimal ID, returns the
     * actual value of said resource; if the value is not such a reference, this method returns
     * the same value the method received.
     */
    private String resolveResourceValue(String resource) {
        try {
            if ((resource != null) && resource.startsWith("@") && (resource.length() > 1)) {
                // Digits after "@" are read as hexadecimal, so "@1a" gives resource id 26.
                int resourceId = Integer.parseInt(resource.substring(1), 16);
                // Without Resources this throws IllegalStateException with the constructor's
                // failure as its cause. It is not caught here, unlike non-hex text, which is
                // logged before the raw string is returned.
                if (resources == null) {
                    throw new IllegalStateException("Resources unavailable for " + resource, resourcesError);
                }
                return resources.getString(resourceId);
            }
        } catch (NumberFormatException e) {
            VeloceLog.logException("AndroidManifestParser", e);
        }
        // Null, a bare "@", text not starting with "@", and non-hex references all come back
        // unchanged.
        return resource;
    }

    /**
     * Given a string pointing to a resource ID as a decimal string, returns the hexadecimal
     * equivalent prefixed with an "@". For example, given "@251658240" this returns
     * "@f000000".
     */
    private String toHexResourceRef(String resource) {
        if ((resource != null) && resource.startsWith("@") && (resource.length() > 1)) {
            try {
                // The text after "@" is read as a decimal int; non-numeric text is logged and the
                // original string is returned.
                String hexResource = Integer.toString(Integer.parseInt(resource.substring(1)), 16);
                return "@" + hexResource;
            } catch (NumberFormatException e) {
                VeloceLog.logException("AndroidManifestParser", e);
            }
        }
        return resource;
    }

    public static List<ComponentInfo> createComponentInfos(List<IntentData> intentData, String processName, String name) {
        // Each IntentData becomes its own ComponentInfo carrying the same process and activity
        // names, and the output follows input order.
        List<ComponentInfo> componentInfos = new ArrayList<>(intentData.size());

        // Add one entry per host, path combination.
        for (IntentData data : intentData) {
            ComponentInfo componentInfo = new ComponentInfo();
            componentInfo.processName = processName;
            componentInfo.name = name;
            // The IntentData object itself is stored, not copied, so the entry and the collector's
            // output share it.
            componentInfo.intentData = data;
            componentInfos.add(componentInfo);
        }
        return componentInfos;
    }

    /**
     * Advances the given parser past the current element. This should be invoked with the parser
     * at a start tag, and it will return with the parser in an end tag; in between, all enclosed
     * children elements are skipped.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // This must be called on the start tag: the depth recorded here is the tag's own depth,
        // which its matching end tag also reports.
        int depth = parser.getDepth();
        while (true) {
            int xmlEventType = parser.next();
            // Reaching end of document also ends the loop, so it stops even when no matching end
            // tag is found.
            if (xmlEventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if ((xmlEventType == XmlPullParser.END_TAG) && (parser.getDepth() <= depth)) {
                break;
            }
        }
    }

    /**
     * intent-filter节点解析
     * @param parser 解析引擎
     * @return 一个pair类，key是priority，value是对象List<IntentData>
     */
    private Pair<Integer, List<IntentData>> parseIntentFilter(XmlPullParser parser)
            throws ManifestException, IOException, XmlPullParserException {
        Preconditions.checkState(isStartTag("intent-filter", parser), "Parser not at filter");

        // Only the text "false", in any letter case, disables the filter; an absent or different
        // value keeps it.
        if ("false".equalsIgnoreCase(getAttributeValue(instantEnabled, parser))) {
			/* return null means no IntentData for this filter */
            return null;
        }

        // Default is 0
        int priority = 0;
        // The instantapps order takes precedence over the android one. Example: android order="3"
        // with no instant order gives priority 3.
        String priorityStr = getAttributeValue(instantOrder, parser);
        if (priorityStr == null) {
            priorityStr = getAttributeValue(androidOrder, parser);
        }
        if (priorityStr != null) {
            try {
                // A non-numeric order is logged and priority stays 0. An "@" reference also ends
                // up here, because the attribute reader has already turned it into "@" plus hex
                // digits.
                priority = Integer.parseInt(priorityStr);
            } catch (NumberFormatException e) {
                VeloceLog.logThrowable("AndroidManifestParser", e);
            }
        }

        // create <host,port> combinations, plus a set of accepted paths
        IntentFilterCollector collector = new IntentFilterCollector();

        // Minimal criteria to be a valid "Instant Apps" entry-point:
        // <intent-filter>
        // <action android:name="android.intent.action.VIEW" />
        // <category android:name="android.intent.category.BROWSABLE" />
        // <data android:host="??" />
        // </intent filter>
        boolean validAction = false;
        boolean validCategory = false;

        TagIterator ti = new TagIterator(parser);
        // The iterator visits all descendants, so action, category and data tags nested deeper
        // than direct children are counted as well.
        while (ti.advance()) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if ("action".equals(parser.getName())) {
                    // One VIEW action is enough, whatever other actions the filter lists.
                    if ("android.intent.action.VIEW".equals(getAttributeValue(androidName, parser))) {
                        validAction = true;
                    }
                } else if ("category".equals(parser.getName())) {
                    if ("android.intent.category.BROWSABLE".equals(getAttributeValue(androidName, parser))) {
                        validCategory = true;
                    }
                } else if ("data".equals(parser.getName())) {
                    parseDataTag(collector, parser);
                }
            }
        }

        List<IntentData> intentDataList = collector.buildIntentData();
        // A filter with the right action and category but no host produces an empty list and is
        // dropped quietly rather than raising an error.
        boolean isValid = validAction && validCategory && !intentDataList.isEmpty();
        if (!isValid) {
            // Only interested in valid "Instant Apps" entry-point intent-filter. e.g.:
            // <intent-filter>
            // <action android:name="android.intent.action.VIEW" />
            // <category android:name="android.intent.category.BROWSABLE" />
            // <data android:host="??" />
            // </intent filter>

            return null;
        }

        for (IntentData intentData : intentDataList) {
            // Entries exist only for hosts that were present, so this fires when a host attribute
            // is empty or resolves to an empty string.
            if (TextUtils.isEmpty(intentData.host)) {
                throw new ManifestException("Every non-empty <data> tags should "
                        + "contain a host attribute. Please refer to the "
                        + "Developer Docs on requirements on <intent-filter> "
                        + "tags.");
            }
        }

        // Priority is 0 when neither order attribute is given.
        return new Pair<>(priority, intentDataList);
    }

    /**
     * Parses the data tag found within an intent filter and adds its host and port, path,
     * pathPrefix and pathPattern to the collector. Host and path values that are resource
     * references are resolved via {@link Resources#getString(int)}. Returns with the parser at
     * the end of the tag.
     */
    private void parseDataTag(IntentFilterCollector collector, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        Preconditions.checkState(isStartTag("data", parser), "Parser not at data");
        String exactHost = getAttributeValueOrDefault(androidHost, parser, null);
        String port = getAttributeValueOrDefault(androidPort, parser, null);
        // A port is recorded only together with a host; a port in a data tag without a host is
        // ignored, and the port is not resource-resolved.
        if (exactHost != null) {
            collector.addHostPort(resolveResourceValue(exactHost), port);
        }
        // Hosts and paths from separate data tags in one filter are pooled in the collector, so a
        // path in one tag pairs with the hosts from every tag.
        String exactPath = getAttributeValueOrDefault(androidPath, parser, null);
        if (exactPath != null) {
            collector.addPath(resolveResourceValue(exactPath));
        }
        String pathPrefix = getAttributeValueOrDefault(androidPathPrefix, parser, null);
        if (pathPrefix != null) {
            collector.addPathPrefix(resolveResourceValue(pathPrefix));
        }
        String pathPattern = getAttributeValueOrDefault(androidPathPattern, parser, null);
        if (pathPattern != null) {
            collector.addPathPattern(resolveResourceValue(pathPattern));
        }
        skipElement(parser); // consume the end element
    }

    private boolean isStartTag(String tag, XmlPullParser parser) throws XmlPullParserException {
        return (parser.getEventType() == XmlPullParser.START_TAG) && tag.equals(parser.getName());
    }

    private String getAttributeValue(AttributeName attribute, XmlPullParser parser) throws XmlPullParserException {
        return getAttributeValueOrDefault(attribute, parser, null);
    }

    /**
     * Every attribute read through here gets resource references rewritten to hex form, while def
     * is returned as given, without that rewrite.
     */
    private String getAttributeValueOrDefault(AttributeName attribute, XmlPullParser parser, String def)
            throws XmlPullParserException {
        Preconditions.checkState(parser.getEventType() == XmlPullParser.START_TAG,
                "Parser not at the beginning of a tag");
        String attributeValue = parser.getAttributeValue(attribute.namespace, attribute.name);
        if (attributeValue == null) {
            return def;
        }
        // A decimal reference such as "@26" becomes "@1a" here, which resolveResourceValue later
        // parses back to id 26 for data attributes; other attributes keep the hex form.
        return attributeValue.startsWith("@") ? toHexResourceRef(attributeValue) : attributeValue;
    }
}
