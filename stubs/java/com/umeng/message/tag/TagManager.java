// Stand-in for the UMeng push SDK's TagManager: keeps the device's push tags (there is no push server here)
// and reports each addTags through its callback.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {

    /** UMeng's limit of tags per device. */
    static final int MAX_TAGS = 1024;

    private final Set<String> tags = new LinkedHashSet<>();

    public void addTags(TCallBack callBack, String... newTags) {
        ITagManager.Result result;
        boolean ok;
        synchronized (tags) {
            int adding = 0;
            if (newTags != null) {
                for (String tag : newTags) {
                    if (tag != null && !tag.isEmpty() && !tags.contains(tag)) {
                        adding++;
                    }
                }
            }
            ok = newTags != null && newTags.length > 0 && tags.size() + adding <= MAX_TAGS;
            if (ok) {
                for (String tag : newTags) {
                    if (tag != null && !tag.isEmpty()) {
                        tags.add(tag);
                    }
                }
            }
            result = new ITagManager.Result(ok ? "ok" : "fail",
                    ok ? "" : (newTags == null || newTags.length == 0 ? "no tags given" : "too many tags"),
                    MAX_TAGS - tags.size());
        }
        if (callBack != null) {
            callBack.onMessage(ok, result);
        }
    }

    /** The tags kept so far, in the order they were added (readable by tests). */
    public List<String> getTags() {
        synchronized (tags) {
            return new ArrayList<>(tags);
        }
    }

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }
}
