/*
 * Connects ring screens to storage and the network. Saving, deleting, counting and listing clip
 * and SD-card rings all go to one SQLiteDALLocalRing built from the context. getExploreApp turns a
 * JSON array fetched through HttpUtil into ExploreAppModel objects. The two paging methods take a
 * full list the caller has already loaded and cut one page of 20 items out of it, so the list is
 * loaded once and read page by page.
 */
package com.dratavik.ringtoneclip.biz;

import android.content.Context;

import com.dratavik.ringtoneclip.db.sqlitedal.SQLiteDALLocalRing;
import com.dratavik.ringtoneclip.exception.DataParseFailedError;
import com.dratavik.ringtoneclip.exception.HttpRequestFailedError;
import com.dratavik.ringtoneclip.model.ExploreAppModel;
import com.dratavik.ringtoneclip.model.ListWrapperModel;
import com.dratavik.ringtoneclip.model.LocalRingModel;
import com.dratavik.ringtoneclip.model.RingtoneclipModel;
import com.dratavik.ringtoneclip.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingBiz extends BusinessBase {

    private SQLiteDALLocalRing mSqliteLocalRing;
    private Context context;

    public RingBiz(Context con) {
        super(con);
        mSqliteLocalRing = new SQLiteDALLocalRing(con);
        this.context = con;
    }

    public void save(String name, String path) {
        // Only the name and save path are filled in before the insert.
        RingtoneclipModel ringtoneclipModel = new RingtoneclipModel();
        ringtoneclipModel.setName(name);
        ringtoneclipModel.setSavepath(path);
        mSqliteLocalRing.insertResource(ringtoneclipModel);
    }

    public void delRingById(int id) {
        mSqliteLocalRing.deleteResourceById(id);
    }

    public int getClipCount() {
        return mSqliteLocalRing.getClipCount();
    }

    public List<LocalRingModel> getSdcardRingList() {
        return mSqliteLocalRing.getSdcardRingList("");
    }

    public List<LocalRingModel> searchSdcardRingList(String name) {
        return mSqliteLocalRing.getSdcardRingList(name);
    }

    public List<RingtoneclipModel> getClipRingList() {
        return mSqliteLocalRing.getClipRingList();
    }

    /**
     * 取得本地铃声分页数据
     */
    public ListWrapperModel<LocalRingModel> getLocalRingList(int pNextPageIndex,
            List<LocalRingModel> pLocalRingList) {
        ListWrapperModel<LocalRingModel> result = new ListWrapperModel<LocalRingModel>();
        List<LocalRingModel> listRingtone = new ArrayList<LocalRingModel>();
        int location = 0;
        // Paging happens only when the list has more than 20 items. A null list, an empty list or
        // a list of 20 or fewer is returned whole as page 1 of 1, and null stays null.
        if (pLocalRingList != null && pLocalRingList.size() > 0
                && LOCAL_LIST_OFFSET < pLocalRingList.size()) {

            // Pages are numbered from 1, and page n covers indexes (n-1)*20 up to n*20-1. The
            // second condition stops at the end of the list: for 45 items, page 3 starts at 40 and
            // stops after index 44, giving 5 items.
            for (location = (pNextPageIndex * LOCAL_LIST_OFFSET) - (LOCAL_LIST_OFFSET); location < (pNextPageIndex * LOCAL_LIST_OFFSET)
                    && location + 1 <= pLocalRingList.size(); location++) {
                listRingtone.add(pLocalRingList.get(location));
            }
            // The page count rounds up, so 45 items give 45/20+1 = 3 pages and 40 items give
            // exactly 2.
            result.setPageCount(pLocalRingList.size() % LOCAL_LIST_OFFSET == 0 ? pLocalRingList
                    .size()
                    / LOCAL_LIST_OFFSET
                    : pLocalRingList.size() / LOCAL_LIST_OFFSET + 1);
        } else {
            listRingtone = pLocalRingList;
            result.setPageCount(1);
        }
        result.setList(listRingtone);
        // The requested index is returned as given. For a page past the last one, such as page 4
        // of 45 items, the loop starts at 60 and adds nothing.
        result.setPageIndex(pNextPageIndex);
        return result;
    }

    public List<ExploreAppModel> getExploreApp(String url, boolean isReadCache, boolean isWriteCache)
            throws DataParseFailedError, HttpRequestFailedError, JSONException {
        ExploreAppModel model = null;
        JSONObject obj = null;
        JSONArray array = null;
        List<ExploreAppModel> list = new ArrayList<ExploreAppModel>();
        // Passes both the raw url and its form from decodeUrl to HttpUtil.postJsonArray.
        array = HttpUtil.postJsonArray(getContext(), url, BusinessBase.decodeUrl(url, getContext()),
                null);

        for (int i = 0; i < array.length(); i++) {
            // Each element must be a JSON object that holds every key read below. A missing key
            // makes getString or getInt throw JSONException, which ends the whole call with no
            // partial list.
            obj = (JSONObject) array.get(i);
            model = new ExploreAppModel();

            model.setName(obj.getString(ExploreAppModel.APP_NAME));
            model.setAppIntro(obj.getString(ExploreAppModel.APP_INTRO));
            model.setPackageName(obj.getString(ExploreAppModel.PACKAGE_NAME));
            model.setPackageSize(obj.getString(ExploreAppModel.PACKAGE_SIZE));
            model.setVersionName(obj.getString(ExploreAppModel.VERSION_NAME));
            model.setVersionCode(obj.getInt(ExploreAppModel.VERSION_CODE));
            model.setImageUrl1(obj.getString(ExploreAppModel.IMAGE_URL1));
            model.setImageUrl2(obj.getString(ExploreAppModel.IMAGE_URL2));
            model.setIconUrl(obj.getString(ExploreAppModel.ICON_URL));
            model.setDownloadUrl(obj.getString(ExploreAppModel.URL));
            list.add(model);
        }

        return list;
    }

    /**
     * 取得剪辑铃声分页数据
     */
    public ListWrapperModel<RingtoneclipModel> getClipRingListPage(int pNextPageIndex,
            List<RingtoneclipModel> pLocalRingList) {
        ListWrapperModel<RingtoneclipModel> result = new ListWrapperModel<RingtoneclipModel>();
        List<RingtoneclipModel> listRingtone = new ArrayList<RingtoneclipModel>();
        int location = 0;
        if (pLocalRingList != null && pLocalRingList.size() > 0
                && LOCAL_LIST_OFFSET < pLocalRingList.size()) {

            // Uses the same paging as getLocalRingList, applied to clip rings.
            for (location = (pNextPageIndex * LOCAL_LIST_OFFSET) - (LOCAL_LIST_OFFSET); location < (pNextPageIndex * LOCAL_LIST_OFFSET)
                    && location + 1 <= pLocalRingList.size(); location++) {
                listRingtone.add(pLocalRingList.get(location));
            }
            result.setPageCount(pLocalRingList.size() % LOCAL_LIST_OFFSET == 0 ? pLocalRingList
                    .size()
                    / LOCAL_LIST_OFFSET
                    : pLocalRingList.size() / LOCAL_LIST_OFFSET + 1);
        } else {
            listRingtone = pLocalRingList;
            result.setPageCount(1);
        }
        result.setList(listRingtone);
        result.setPageIndex(pNextPageIndex);
        return result;
    }

}
