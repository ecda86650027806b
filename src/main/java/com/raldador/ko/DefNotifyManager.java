/*
 * Parses notify.xd into DefNotify records and keeps the one shared DefNotifyManager instance. init
 * skips two header strings, reads the record count into _num, then loads that many records. Each
 * record goes into xdNotifyList in file order and into xdNotifyMap keyed by _id, so a repeated id
 * keeps only its last record in the map but both in the list. ko walks xdNotifyList by index up to
 * _num, and NotifyReceiver looks records up by id.
 */
package com.raldador.ko;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * notify.xd的管理类
 */
public class DefNotifyManager extends BaseManager {

    private static final String fileName = "data/notify.xd";
    private static DefNotifyManager instance = null;
    private Map<Integer, DefNotify> xdNotifyMap;
    public List<DefNotify> xdNotifyList;
    public int _num;

    public DefNotifyManager() {
        // Every construction replaces the shared instance, not just the one made by getInstance.
        DefNotifyManager.instance = this;
        xdNotifyMap = new HashMap<Integer, DefNotify>();
        xdNotifyList = new ArrayList<DefNotify>();
        _num = 0;
    }

    /**
     * Creates, binds the context and parses only on the first call; later calls ignore context and
     * return the existing instance.
     */
    public static DefNotifyManager getInstance(Context context) {
        if (instance == null) {
            instance = new DefNotifyManager();
            instance.setmContext(context);
            instance.init();
        }
        return instance;
    }

    @Override
    public void init() {
        // Clearing first lets init be rerun, as ko.onCreate does, without doubling entries.
        xdNotifyMap.clear();
        xdNotifyList.clear();
        // If getXdFile returns null, the first readUTF throws NullPointerException, which the
        // catch below logs, and both collections stay empty.
        DataInputStream dis = getXdFile(fileName);
        try {
            // 跳过文件头
            dis.readUTF();
            dis.readUTF();
            _num = dis.readInt();
            for (int i = 0; i < _num; i++) {
                DefNotify sdPo = new DefNotify();
                // DefNotify.load handles its own IOException, so a short file still yields _num
                // entries rather than ending the loop.
                sdPo.load(dis);
                xdNotifyMap.put(sdPo._id, sdPo);
                xdNotifyList.add(sdPo);
            }
            Log.i(TAG, "解析文件:" + fileName + "成功.");
        } catch (Exception e) {
            Log.e(TAG, "解析文件:" + fileName + "失败.", e);
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据id获得DefNotify实体对象
     *
     * @param id 通知的id
     * @return DefNotify实体对象
     */
    public DefNotify getDataById(int id) {
        // Returns null for an id absent from the file.
        return xdNotifyMap == null ? null : xdNotifyMap.get(id);
    }
}
