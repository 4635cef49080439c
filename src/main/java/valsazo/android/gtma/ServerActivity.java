/*
 * Shows every configured server as a page in a ViewPager, with one ServerFragment per server built
 * from its ID. The server list comes from ServerManager when the activity is created and is shared
 * with the adapter. The page for the server ID passed in the intent is selected at start.
 */
package valsazo.android.gtma;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.oacb.ServerInfo;

import java.util.ArrayList;
import java.util.UUID;

public class ServerActivity extends BaseActivity {
	ArrayList<ServerInfo> servers;
	@Override
	public void onCreate(Bundle savedInstanceState) {
   		//避免键盘顶起layout的形状
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_server);
        ViewPager vpPager = (ViewPager) findViewById(ResourceIds.pager_server);
        getActionBar().setHomeButtonEnabled(true); 
	   servers = ServerManager.getInstance(this).getServers();
		  FragmentManager fragmentManager = getSupportFragmentManager();
	        vpPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {

	            // Counts how many pages still need to be reported as changed after the latest
	            // notifyDataSetChanged.
	            private int mChildCount = 0;

	            @Override 
	            public void destroyItem(ViewGroup container, int position, Object object){
	                super.destroyItem(container, position, object);
	            }

	            @Override
	            public int getCount() {
	                return servers.size();
	            }

	            @Override
	            public Fragment getItem(int position) {
	                return ServerFragment.newInstance(servers.get(position).getServerID());
	            }


	                // Returns POSITION_NONE for the next mChildCount queries, which makes the
	                // pager destroy and rebuild those pages. For example, with 3 servers the first
	                // 3 queries after a notify rebuild their pages, and later queries fall back to
	                // the default.
	                @Override
	                public int getItemPosition(Object object) {
	                // refresh all fragments when data set changed
	                if (mChildCount > 0) {
	                    mChildCount--;
	                    return POSITION_NONE;
	                }
	                return super.getItemPosition(object);
	            }

	            @Override
	            public void notifyDataSetChanged() {
	                mChildCount = getCount();
	                super.notifyDataSetChanged();
	            }
	        });
	        // If no server matches, or the extra is absent and so null, the pager stays on the
	        // first page.
	        UUID serverID = (UUID) this.getIntent().getSerializableExtra("valsazo.android.gtma.serverID");
	        for(int i = 0 ; i < servers.size(); i++){
	        	if(servers.get(i).getServerID().equals(serverID)){
	        		vpPager.setCurrentItem(i);
	        		break;
	        	}
	        }
	}
	
}
