/*
 * Declares twelve abstract groups, StubP00 to StubP11, each holding one concrete nested class P00.
 * Every class inherits the delegate-forwarding lifecycle of AbstractServiceStub unchanged. Only
 * the P00 classes are concrete, so they are the only ones that can be instantiated as services.
 * The groups add no code and differ only by name.
 */
package com.baidu.veloce.stub;

/**
 * Abstract, and adds nothing to AbstractServiceStub.
 */
public abstract class ServiceStub extends AbstractServiceStub {

    public static abstract class StubP00 extends ServiceStub {
        /**
         * The concrete leaf of its group; for example ServiceStub.StubP03.P00 has the binary name
         * ServiceStub$StubP03$P00.
         */
        public static class P00 extends StubP00 {
        }
    }

    public static abstract class StubP01 extends ServiceStub {
        public static class P00 extends StubP01 {
        }
    }

    public static abstract class StubP02 extends ServiceStub {
        public static class P00 extends StubP02 {
        }
    }

    public static abstract class StubP03 extends ServiceStub {
        public static class P00 extends StubP03 {
        }
    }

    public static abstract class StubP04 extends ServiceStub {
        public static class P00 extends StubP04 {
        }
    }

    public static abstract class StubP05 extends ServiceStub {
        public static class P00 extends StubP05 {
        }
    }

    public static abstract class StubP06 extends ServiceStub {
        public static class P00 extends StubP06 {
        }
    }

    public static abstract class StubP07 extends ServiceStub {
        public static class P00 extends StubP07 {
        }
    }

    public static abstract class StubP08 extends ServiceStub {
        public static class P00 extends StubP08 {
        }
    }

    public static abstract class StubP09 extends ServiceStub {
        public static class P00 extends StubP09 {
        }
    }

    public static abstract class StubP10 extends ServiceStub {
        public static class P00 extends StubP10 {
        }
    }

    public static abstract class StubP11 extends ServiceStub {
        public static class P00 extends StubP11 {
        }
    }
}
