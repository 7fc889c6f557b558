// Stand-in for the drama service: answers from the stand-in's catalogue (DJXCatalogue), page by page
// (pages from 1); every request fails while the SDK is not started.
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXEpisodeStatus;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class IDJXService {
    public void requestDramaCategoryList(IDJXCallback<List<String>> callback) {
        if (started(callback)) callback.onSuccess(Arrays.asList(DJXCatalogue.CATEGORIES), new DJXOthers(false));
    }

    /**
     * desc is ignored in this stub, so results keep catalogue order; the SDK's service orders them
     * by it.
     */
    public void requestAllDrama(int page, int count, boolean desc, IDJXCallback<List<DJXDrama>> callback) {
        page(d -> true, page, count, callback);
    }

    /**
     * order is likewise ignored in this stub, while the SDK's service sorts by it.
     */
    public void requestDramaByCategory(String category, int page, int count, int order,
                                       IDJXCallback<List<DJXDrama>> callback) {
        page(d -> d.category.equals(category), page, count, callback);
    }

    public void searchDrama(String query, boolean fuzzy, int page, int count, IDJXCallback<List<DJXDrama>> callback) {
        page(d -> fuzzy ? d.title.contains(query) : d.title.equals(query), page, count, callback);
    }

    public void requestDrama(List<Long> ids, IDJXCallback<List<DJXDrama>> callback) {
        page(d -> ids.contains(d.id), 1, ids.size(), callback);
    }

    /** The episodes of a drama; those after the free ones are locked. */
    public void getEpisodesStatus(long dramaId, int freeSet, IDJXCallback<List<DJXEpisodeStatus>> callback) {
        if (!started(callback)) return;
        DJXDrama drama = DJXCatalogue.find(dramaId);
        if (drama == null) {
            callback.onError(new DJXError(404, "no drama " + dramaId));
            return;
        }
        List<DJXEpisodeStatus> episodes = new ArrayList<>();
        for (int i = 1; i <= drama.total; i++) episodes.add(new DJXEpisodeStatus(i, i > freeSet));
        callback.onSuccess(episodes, new DJXOthers(false));
    }

    private void page(Predicate<DJXDrama> filter, int page, int count, IDJXCallback<List<DJXDrama>> callback) {
        if (!started(callback)) return;
        List<DJXDrama> all = new ArrayList<>();
        for (DJXDrama drama : DJXCatalogue.DRAMAS) if (filter.test(drama)) all.add(drama);
        int from = Math.min((page - 1) * count, all.size());
        int to = Math.min(from + count, all.size());
        callback.onSuccess(new ArrayList<>(all.subList(from, to)), new DJXOthers(to < all.size()));
    }

    private boolean started(IDJXCallback<?> callback) {
        if (!DJXSdk.isStartSuccess()) callback.onError(new DJXError(-1, "sdk not started"));
        return DJXSdk.isStartSuccess();
    }

    public interface IDJXCallback<T> {
        void onSuccess(T data, DJXOthers others);

        void onError(DJXError error);
    }
}
