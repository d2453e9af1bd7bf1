// Stand-in for the UMeng push SDK's ITagManager: holds the Result a tag call reports.
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
        public String status;
        public String msg;
        /** How many more tags may be added. */
        public int remain;

        public Result(String status, String msg, int remain) {
            this.status = status;
            this.msg = msg;
            this.remain = remain;
        }
    }
}
