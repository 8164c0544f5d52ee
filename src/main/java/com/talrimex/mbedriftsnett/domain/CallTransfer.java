/*
 * Immutable-looking call transfer record with getters only; values are set through the nested
 * Builder.
 */
package com.talrimex.mbedriftsnett.domain;

public class CallTransfer {

    private String callFrom;
    private String transferTo;
    private String toName;

    public String getToName() {
        return toName;
    }

    public String getCallFrom() {
        return callFrom;
    }

    public String getTransferTo() {
        return transferTo;
    }

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {

        private CallTransfer ct;

        public Builder() {
            ct = new CallTransfer();
        }

        public Builder callFrom(String callFrom) {
            this.ct.callFrom = callFrom;
            return this;
        }

        public Builder transferTo(String transferTo) {
            this.ct.transferTo = transferTo;
            return this;
        }

        public Builder toName(String toName) {
            this.ct.toName = toName;
            return this;
        }

        /**
         * Hands back the same instance the builder keeps filling. Calling a setter after build
         * changes the CallTransfer already returned, and a second build returns that same object.
         */
        public CallTransfer build() {
            return ct;
        }
    }
}
