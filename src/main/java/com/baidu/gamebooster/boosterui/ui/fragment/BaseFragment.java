/*
 * Hosts a delegate IFragment chosen by the subclass and forwards view creation and lifecycle
 * events to it, and offers a callback-based runtime permission request. The constructor gets the
 * delegate from onCreateRealFragment and passes it this fragment through onInit. Each lifecycle
 * override calls super first, then the delegate. A permission request stores its list and both
 * callbacks in fields, and onRequestPermissionsResult uses and then clears them, so only one
 * request should be pending at a time.
 */
package com.baidu.gamebooster.boosterui.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.gamebooster.boosterui.api.base.IFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseFragment extends Fragment {


    /**
     * Code matched in onRequestPermissionsResult; results carrying any other code only reach
     * super.
     */
    private int REQUESTCODE = 10001;//请求码
    private List<String> requestPermisson;
    private RequestGranted mGranted;
    private RequestDenied mDenied;
    /**
     * Delegate set in the constructor; every forwarded lifecycle call goes to it.
     */
    IFragment fragment;

    public BaseFragment() {
       // Runs during construction, before any lifecycle callback, so the delegate already exists
       // when onCreate and onCreateView forward to it.
       fragment=onCreateRealFragment();
       fragment.onInit(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return fragment.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        fragment.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragment.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment.onDestroy();
    }

    /**
     * 请求权限
     * @param permissions
     * @param granted
     * @param denied
     */
    public void requestUserPermisson(List<String> permissions, RequestGranted granted, RequestDenied denied){
        // Stored so the result handler rechecks exactly this list; a second call before the result
        // arrives replaces the list and both callbacks.
        this.requestPermisson = permissions;
        this.mGranted = granted;
        this.mDenied = denied;
        requestPermissions(permissions.toArray(new String[permissions.size()]),REQUESTCODE);
    }

    /**
     * 获取没有授权的权限
     * @param permissions
     * @return
     */
    public List<String> getUnGrantedPermisson(List<String> permissions){
        // Keeps input order and duplicates, and an empty input gives an empty list; requireContext
        // throws if the fragment is not attached.
        List<String> permissionList = new ArrayList<>();
        for (String s:permissions){
            //是否有权限
            if (ContextCompat.checkSelfPermission(requireContext(),s)!= PackageManager.PERMISSION_GRANTED){
                permissionList.add(s);
            }
        }
        return permissionList;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode ==REQUESTCODE){

            //小于0就是用户手动拒绝权限
            if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                if (mDenied !=null){
                    mDenied.ungranted();
                    mDenied =null;
                }
                Toast.makeText(getContext(),"请在设置中打开手动打开权限",Toast.LENGTH_LONG).show();
            }
            //判断是否拒绝
            if (getUnGrantedPermisson(requestPermisson != null ? requestPermisson : Arrays.asList(permissions)).size()==0){
                if (mGranted !=null){
                    mGranted.granted();
                }

            }else{
                if (mDenied !=null){
                    mDenied.ungranted();
                }
            }
            // Clearing the pending state means a later result with the same code finds no
            // callbacks and does not reuse this request's list.
            mGranted =null;
            mDenied =null;
            requestPermisson =null;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    //授权接口
    public interface RequestGranted{
        void granted();
    }
    //拒绝接口
    public interface RequestDenied{
        void ungranted();
    }

    public abstract IFragment onCreateRealFragment();
}
