/*
 * Builds the activity's return value from its selected resources. Each selection's JSON string is
 * turned back into a NetResource bean. The list is serialized with fastjson and stored under the
 * key "1101" in the result intent, and the activity then finishes with RESULT_OK.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selnevio.recordereditor.entity.NetResource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 将选中的资源以 JSON 形式返回
 */
@NBSInstrumented
class NetResourceActivity$12 implements View.OnClickListener {
    final NetResourceActivity activity;

    NetResourceActivity$12(NetResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // The list is raw-typed. With no selections it stays empty and serializes to the empty
        // JSON array "[]".
        List list = new ArrayList();

        for(int i = 0; i < this.activity.selectedResources.size(); ++i) {
            list.add(NetResource.makeBean(this.activity.selectedResources.get(i).getJsonStr()));
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller has to read this extra with the same "1101" key string.
        bundle.putString("1101", JSON.toJSONString(list));
        intent.putExtras(bundle);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();

        NBSActionInstrumentation.onClickEventExit();
    }
}
