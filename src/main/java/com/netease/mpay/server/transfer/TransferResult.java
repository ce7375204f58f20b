/*
 * Outcome of a transfer step, created only through ResultBuilder as success with data, failure
 * with a message, or cancel.
 */
package com.netease.mpay.server.transfer;

public class TransferResult {

    private String successData;
    private String errorMessage;
    // 0: success, 1: error, 2: cancelled
    private int resultType;

    private TransferResult(int type) {
        this.resultType = type;
    }

    public boolean isCancelled() {
        return 2 == resultType;
    }

    public boolean isError() {
        return 1 == resultType;
    }

    public boolean isSuccess() {
        return resultType == 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSuccessData() {
        return successData;
    }

    public static class ResultBuilder {

        /**
         * Each factory sets the type code and only its own field, leaving the other null. For
         * example, cancel() makes both getSuccessData() and getErrorMessage() return null.
         */
        public TransferResult failure(String failureMsg) {
            TransferResult result = new TransferResult(1);
            result.errorMessage = failureMsg;
            return result;
        }

        public TransferResult success(String successData) {
            TransferResult result = new TransferResult(0);
            result.successData = successData;
            return result;
        }

        public TransferResult cancel() {
            return new TransferResult(2);
        }
    }
}
