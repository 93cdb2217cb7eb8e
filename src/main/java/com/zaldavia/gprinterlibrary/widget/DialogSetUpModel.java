package com.zaldavia.gprinterlibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * The list of printer brands to choose from; it closes after a choice.
 */
public class DialogSetUpModel extends Dialog {

    public interface IClickListCallBack {
        void click(String name, int position);
    }

    public DialogSetUpModel(Context context, final List<String> items, final IClickListCallBack callBack) {
        super(context);
        setTitle("选择打印机厂商");
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                callBack.click(items.get(position), position);
            }
        });
        setContentView(listView);
    }
}
