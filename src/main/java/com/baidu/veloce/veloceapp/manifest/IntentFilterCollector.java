/*
 * Gathers the host/port pairs and path rules read from the data tags of one intent filter and
 * expands them into IntentData objects. Each add method wraps its value in a Matcher subclass and
 * stores it in one of two insertion-ordered sets, so repeated values are dropped and first-seen
 * order is kept. buildIntentData pairs every host matcher with every path matcher, and each
 * matcher writes its own field into a fresh IntentData. A collector is filled first and built
 * afterwards; building reads the sets without clearing them.
 */
package com.baidu.veloce.veloceapp.manifest;

import android.text.TextUtils;

import com.baidu.veloce.util.Preconditions;
import com.baidu.veloce.veloceapp.model.IntentData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 收集IntentFilter中host，port，path等信息，合并组合成IntentData列表
 */
public class IntentFilterCollector {
    /**
     * Matcher 基类
     */
    public abstract static class Matcher {
        /**
         * 将数据应用到IntentData中
         * @param intentData intentData
         */
        public abstract void apply(IntentData intentData);

        /**
         * Equality uses the matcher class and toString; hash uses only toString. A pathPrefix "/a"
         * after a path "/a" is still added to paths.
         */
        @Override
        public boolean equals(Object other) {
            if (other == null || other.getClass() != getClass()) {
                return false;
            }
            return other.toString().equals(toString());
        }

        @Override
        public int hashCode() {
            // Hash ignores the class, so matchers of different kinds with the same text land in
            // the same bucket, but equals still keeps them apart.
            return toString().hashCode();
        }

        /**
         * The private constructor allows only classes nested in this collector to extend Matcher,
         * so the four kinds below are the only ones.
         */
        private Matcher() {}
    }

    /**
     * 匹配pathPattern
     */
    public class PathPatternMatcher extends Matcher {
        public final String pattern;

        public PathPatternMatcher(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public void apply(IntentData intentData) {
            intentData.addPathPattern(pattern);
        }

        @Override
        public String toString() {
            // The returned text is the dedup key used by Matcher.equals and hashCode, so changing
            // it changes which path entries are merged.
            return pattern;
        }
    }

    /**
     * 匹配pathPrefix，path开始字段匹配
     */
    public class PathPrefixMatcher extends Matcher {
        public final String prefix;

        public PathPrefixMatcher(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public void apply(IntentData intentData) {
            intentData.addPathPrefix(prefix);
        }

        @Override
        public String toString() {
            return prefix;
        }
    }

    /**
     * 通用path匹配
     */
    public class PathMatcher extends Matcher {
        public final String path;

        public PathMatcher(String path) {
            this.path = path;
        }

        @Override
        public void apply(IntentData intentData) {
            intentData.addPath(path);
        }

        @Override
        public String toString() {
            return path;
        }
    }

    /**
     * 匹配host端口
     */
    public class HostPortMatcher extends Matcher {
        public final String host;
        public final String port;

        public HostPortMatcher(String host, String port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public void apply(IntentData intentData) {
            // Host is always copied, while a null or empty port leaves whatever port the
            // IntentData already holds.
            intentData.host = host;
            if (!TextUtils.isEmpty(port)) {
                intentData.port = port;
            }
        }

        @Override
        public String toString() {
            // The key is built by concatenation, so a null port gives "host:null" and an empty
            // port gives "host:"; these are two distinct set entries even though apply treats them
            // alike.
            return host + ":" + port;
        }
    }

    /**
     * host端口集合，用以去重
     * 路径集合，用以去重
     */
    public final LinkedHashSet<Matcher> hostPorts = new LinkedHashSet<>();
    /**
     * Exact paths, prefixes and patterns share this one set; its insertion order is the order in
     * which path entries appear for each host in buildIntentData.
     */
    public final LinkedHashSet<Matcher> paths = new LinkedHashSet<>();

    /**
     * 创建path匹配
     */
    private Matcher createPathMatcher(String path) {
        return new PathMatcher(path);
    }

    /**
     * 创建path模糊匹配，Prefix模糊
     */
    private Matcher createPathPrefixMatcher(String prefix) {
        return new PathPrefixMatcher(prefix);
    }

    /**
     * 创建path模糊匹配，Pattern模糊
     */
    private Matcher createPathPatternMatcher(String pattern) {
        return new PathPatternMatcher(pattern);
    }

    /**
     * 添加Path
     * @param path path
     */
    public void addPath(String path) {
        Preconditions.checkNotNull(path);
        paths.add(createPathMatcher(path));
    }

    /**
     * 添加PathPrefix，Path开始匹配
     * @param pathPrefix pathPrefix
     */
    public void addPathPrefix(String pathPrefix) {
        Preconditions.checkNotNull(pathPrefix);
        paths.add(createPathPrefixMatcher(pathPrefix));
    }

    /**
     * 添加PathPattern
     * @param pathPattern pathPattern
     */
    public void addPathPattern(String pathPattern) {
        Preconditions.checkNotNull(pathPattern);
        paths.add(createPathPatternMatcher(pathPattern));
    }

    /**
     * 创建HostPortMatcher对象
     * @param host host
     * @param port 端口
     * @return HostPortMatcher对象
     */
    private Matcher createHostPortMatcher(String host, String port) {
        return new HostPortMatcher(host, port);
    }

    /**
     * 添加host，port
     * @param host host，不支持模糊匹配
     * @param port 端口
     */
    public void addHostPort(String host, String port) {
        Preconditions.checkNotNull(host);
        // A second call with the same host and port text is dropped by the set, keeping the first
        // entry's position.
        hostPorts.add(createHostPortMatcher(host, port));
    }

    /**
     * 构造intentData
     * @return IntentData链表
     */
    public List<IntentData> buildIntentData() {
        // Result size is hosts times paths, or one per host when no path was added, and empty when
        // no host exists even if paths do. Example: hosts a and b with paths /x and /y give four
        // entries in the order a/x, a/y, b/x, b/y.
        List<IntentData> list = new ArrayList<>();
        for (Matcher host : hostPorts) {
            if (paths.isEmpty()) {
                IntentData intentData = new IntentData();
                host.apply(intentData);
                list.add(intentData);
            } else {
                for (Matcher path : paths) {
                    IntentData intentData = new IntentData();
                    // Each combination gets its own new IntentData, so the host is applied again
                    // for every path rather than shared between entries.
                    host.apply(intentData);
                    path.apply(intentData);
                    list.add(intentData);
                }
            }
        }
        return list;
    }
}
