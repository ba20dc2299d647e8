/*
 * Shows the list of permissions an app requests. The permissions arrive either as a "|"-separated
 * string in the launching intent or, if that string is empty, from a store service request whose
 * callback passes the reply's permission string back into the same parsing path. initdata splits
 * and de-duplicates the names and resolves each through the PackageManager into a label and
 * description. It then refills the list that the adapter shares by reference. Two layouts, with
 * and without a collapsing toolbar, are chosen by the same ink-screen check the adapter uses per
 * row.
 */
package com.zalmevik.hiphone.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.appstore.sdk.bean.mobile.MobileAppExtInfoReply;
import com.zalmevik.appstore.sdk.bean.mobile.entity.Jurisdiction;
import com.zalmevik.cde.store.service.AppStoreServiceHandler;
import com.zalmevik.cde.store.service.DataRetrieveListener;
import com.zalmevik.hiphone.base.HiAppBaseStore;
import com.zalmevik.hiphone.base.R;
import com.zalmevik.hiphone.base.common.ResourceManager;
import com.zalmevik.hiphone.base.util.AppExitManager;
import com.zalmevik.hiphone.base.util.UtilTools;
import com.zalmevik.hiphone.base.view.TitleView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class JurisdictionActivity extends Base2ndLevelActivity {

    private String jurisdictionString=null;
    private long   mAppId;
    private String mPackagename;

    /**
     * Backs the adapter directly, because the adapter keeps this same list instance, so initdata
     * clears and refills it in place and then only notifies.
     */
    private final ArrayList<Jurisdiction> jurisdictionList = new ArrayList<Jurisdiction>();
    private final ArrayList<String> jurisdictionStringList = new ArrayList<String>();
    /**
     * De-duplicates permission names across the split string. It is never cleared, so names from
     * an earlier initdata call stay and are listed again on a later call.
     */
    private final Set<String> setjurisdictionString = new HashSet<String>();
    private final ArrayList<Jurisdiction> jurisdictionListLast = new ArrayList<Jurisdiction>();

    private String[] jurisdictionArray;

    private JurisdictionAdater jurisdictionAdater;

    private ListView jurisdictionListview;

    private View mProgressBar;
    private TextView mNodata;

    private TextView tvTitle;

    public class JurisdictionHolder {
        public TextView labelTv;
        public TextView description;
        public View viewLine;
    }

    CollapsingToolbarLayout mCollapsingToolbarLayout;

    TitleView mTitleView;

    ImageView mColorBackIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The colored layout uses its own back icon and collapsing toolbar title, so the shared
        // TitleView is hidden. The other layout sets a plain TextView title instead.
        if (ResourceManager.getInstance().isNotInkScreen()) {
            setContentView(R.layout.activity_jurisdiction_color);
            mTitleView = (TitleView) findViewById(R.id.top_bar_layout);
            mTitleView.setVisibility(View.GONE);

            mColorBackIv = (ImageView) findViewById(R.id.iv_color_back);

            mColorBackIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AppExitManager.getInstance().finishActivity(JurisdictionActivity.this);
                }
            });

            mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.coll_toolbar_layout);
            mCollapsingToolbarLayout.setTitle(getResources().getString(R.string.app_detail_jurisdiction));
        } else {
            setContentView(R.layout.activity_jurisdiction);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.app_detail_jurisdiction));
        }
        jurisdictionListview = (ListView) findViewById(R.id.jurisdiction_listview);
        mNodata = (TextView) findViewById(R.id.jurisdiction_nodata);
        mProgressBar = findViewById(R.id.pb_loading);

        // The adapter must exist before either data path runs, because initdata calls
        // notifyDataSetChanged on it.
        jurisdictionAdater = new JurisdictionAdater(this, jurisdictionList);
        jurisdictionListview.setAdapter(jurisdictionAdater);

        Intent intent = getIntent();
        // -1 is passed to the service unchanged when the extra is missing.
        mAppId = intent.getLongExtra("appId", -1);
        mPackagename = intent.getStringExtra("packageName");
        jurisdictionString = intent.getStringExtra("jurisdiction");
        // A non-empty string from the caller skips the network request entirely. A missing or
        // empty one shows the progress bar and fetches through reloadData.
        if (!TextUtils.isEmpty(jurisdictionString)) {
            initdata(jurisdictionString) ;
        } else {
            this.reloadData(null);
        }
    }

    private class JurisdictionAdater extends BaseAdapter {
        private LayoutInflater mInflater;
        ArrayList<Jurisdiction> jurisdictionListData =  new ArrayList<Jurisdiction>();
        public JurisdictionAdater(Context context, ArrayList<Jurisdiction> list) {
            jurisdictionListData= list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return jurisdictionListData.size();
        }

        @Override
        public Object getItem(int position) {
            return jurisdictionListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JurisdictionHolder jurisdictionHolder;
            if (convertView == null) {
                if (ResourceManager.getInstance().isNotInkScreen()) {
                    convertView = mInflater.inflate(R.layout.item_jurisdiction_color, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.item_jurisdiction, parent, false);
                }
                jurisdictionHolder = new JurisdictionHolder();
                jurisdictionHolder.labelTv= (TextView) convertView.findViewById(R.id.tv_jurisdiction_label);
                jurisdictionHolder.description= (TextView) convertView.findViewById(R.id.tv_jurisdiction_description);
                jurisdictionHolder.viewLine = convertView.findViewById(R.id.view_line);
                convertView.setTag(jurisdictionHolder);
            } else {
                jurisdictionHolder=(JurisdictionHolder)convertView.getTag();
            }
            // Visibility is set on every bind rather than only at inflation, so a recycled row
            // never keeps a state that does not match the current screen mode.
            if (ResourceManager.getInstance().isNotInkScreen()) {
                jurisdictionHolder.viewLine.setVisibility(View.GONE);
            } else {
                jurisdictionHolder.viewLine.setVisibility(View.VISIBLE);
            }
            Jurisdiction jurisdiction = jurisdictionListData.get(position);
            // Rows whose permission has no description collapse that TextView, which applies to
            // unknown permissions because they get an empty description.
            if (!TextUtils.isEmpty(jurisdiction.getDescription())) {
                jurisdictionHolder.description.setVisibility(View.VISIBLE);
                jurisdictionHolder.description.setText(jurisdiction.getDescription());
            } else {
                jurisdictionHolder.description.setVisibility(View.GONE);
            }
            jurisdictionHolder.labelTv.setText(jurisdiction.getLabel());

            UtilTools.processInkTextColorByView(convertView);

            return convertView;
        }
    }

    @Override
    public void reloadData(View v) {
        mNodata.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        // Asks the store service for the app's extended info with type "0". The listener below
        // accepts the reply only when it echoes that same type.
        AppStoreServiceHandler.getInstance(HiAppBaseStore.mApp).getMobileExtInfo(mAppId,
                mPackagename, "0", mAppExtDataRetrieveListener);
    }

    private void initdata(String jurisdictionAllString) {
        Log.d("hxyyzx", "jurisdictionString=" + jurisdictionAllString);
        mProgressBar.setVisibility(View.GONE);
        jurisdictionList.clear();
        // Only re-splits on non-empty input. On a first call with null or empty input the array is
        // still null, so the no-data state shows. The pipe is escaped because split takes a regex.
        if (!TextUtils.isEmpty(jurisdictionAllString)) {
            jurisdictionArray =jurisdictionAllString.split("\\|");
        }
        if (jurisdictionArray == null || jurisdictionArray.length == 0) {
            mNodata.setVisibility(View.VISIBLE);
            jurisdictionListview.setVisibility(View.GONE);
            return;
        }

        // Empty pieces are skipped and duplicates collapse in the set. For example "a|b||a" splits
        // to ["a","b","","a"] and leaves {a,b}.
        for (int i = 0; i < jurisdictionArray.length; i++) {
            if (TextUtils.isEmpty(jurisdictionArray[i])) {
                continue;
            }
            setjurisdictionString.add(jurisdictionArray[i]);
        }
        if (setjurisdictionString == null || setjurisdictionString.size() == 0) {
            mNodata.setVisibility(View.VISIBLE);
            jurisdictionListview.setVisibility(View.GONE);
            return;
        }
        jurisdictionListview.setVisibility(View.VISIBLE);
        PackageManager pm = getPackageManager();
        // Iteration order follows the HashSet, not the order of the input string, so rows may
        // appear in any order.
        for (String permission : setjurisdictionString) {
            Jurisdiction jurisdiction = new Jurisdiction();
            try {
                // getPermissionInfo throws NameNotFoundException for a permission unknown on this
                // device, which lands in the catch below. loadDescription may return null, hence
                // the empty-string fallback.
                PermissionInfo pi = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                CharSequence desc = pi.loadDescription(pm);
                jurisdiction.setDescription(desc == null ? "" : desc.toString());
                jurisdiction.setLabel(pi.loadLabel(pm).toString());
                jurisdictionList.add(jurisdiction);

            } catch (Exception e) {
                // Unknown permission: show the raw permission name instead
                jurisdiction.setDescription("");
                jurisdiction.setLabel(permission);
                jurisdictionList.add(jurisdiction);
                e.printStackTrace();
            }
        }
        // Entries held in jurisdictionListLast are appended after the resolved permissions.
        if (null != jurisdictionListLast && jurisdictionListLast.size() > 0) {
            jurisdictionList.addAll(jurisdictionListLast);
        }

        jurisdictionAdater.notifyDataSetChanged();
    }


    private final DataRetrieveListener mAppExtDataRetrieveListener = new DataRetrieveListener() {

        @Override
        public void dataRetrieved(int event, Object resultData) {
            // Runs for both success and failure replies. Any error, or a type other than "0",
            // leaves permissions null, and initdata then takes its no-data branch.
            mProgressBar.setVisibility(View.GONE);
            MobileAppExtInfoReply reply = (MobileAppExtInfoReply) resultData;
            String permissions = null;
            if (reply.getErrorData() == null &&
                    "0".equals(reply.getAppExtType())) {
                permissions = reply.getPermissions();
            }
            initdata(permissions) ;
        }
    };

    public void goBack(View v) {
        AppExitManager.getInstance().finishActivity(this);
    }
}
