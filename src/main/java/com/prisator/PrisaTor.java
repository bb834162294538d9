/*
 * Holds process-wide SDK state in one shared instance: the active server configuration, the user
 * details, and the fragment manager and context captured by init. Callers choose or supply a
 * configuration, set user info, call init, then open chat, dial or video-call dialog fragments.
 * Each show method throws InitSDKExeption until init has run. Token-invalid events go to a single
 * optional listener.
 */
package com.prisator;

import android.app.FragmentManager;
import android.content.Context;

import com.prisator.configs.Config;
import com.prisator.configs.LiveConfig;
import com.prisator.configs.SandboxConfig;
import com.prisator.frgmnt.FrgmtChat;
import com.prisator.frgmnt.FrgmtDial;
import com.prisator.frgmnt.FrgmtVideoCall;
import com.prisator.model.UserInfo;

public class PrisaTor {
    /**
     * Created eagerly; the private constructor makes this the only instance, so instance.x and
     * this.x refer to the same fields.
     */
    public static PrisaTor instance = new PrisaTor();
    /**
     * An empty LiveConfig, whose fields stay null until a populated config is set.
     */
    private Config config = new LiveConfig();
    private final static String NOT_INIT_SDK = "SDK IS NOT INIT";
    private boolean isInit = false;
    private Context context;
    private FragmentManager manager;
    private TokenIvalidListener tokenIvalidListener;
    private UserInfo userInfo = new UserInfo("", "", "");
    public VideoCallSDKEventListener eventListener;

    private PrisaTor() {

    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Edits the current UserInfo object in place; if a null UserInfo was set earlier, this throws
     * NullPointerException.
     */
    public void setUserInfo(String userName, String email, String phone) {
        PrisaTor.instance.userInfo.setEmail(email);
        PrisaTor.instance.userInfo.setPhoneNumber(phone);
        PrisaTor.instance.userInfo.setUsername(userName);
    }

    public void setLiveConfig(LiveConfig config) {
        PrisaTor.instance.config = config;
    }

    public void setSanboxConfig(SandboxConfig config) {
        PrisaTor.instance.config = config;
    }

    /**
     * Replaces any earlier config, including a domain applied through setDefaultDomain.
     */
    public void useDefaultLiveConfig() {
        PrisaTor.instance.config = new LiveConfig();
    }

    public void useDefaultSandBoxConfig() {
        PrisaTor.instance.config = new SandboxConfig();
    }

    public void init(FragmentManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        this.isInit = true;
    }

    public void setTokenIvalidListener(TokenIvalidListener tokenIvalidListener) {
        this.tokenIvalidListener = tokenIvalidListener;
    }

    public void triggerTokenInvalid() {
        if (tokenIvalidListener != null) {
            tokenIvalidListener.tokenIvalid();
        }
    }

    /**
     * Writes sipProxy on the current config object, so a later config replacement discards it; a
     * config passed in by a caller is changed directly.
     */
    public void setDefaultDomain(String domain) {
        this.config.sipProxy = domain;
    }

    public Config getConfig() {
        return this.config;
    }

    public void showChatView(String title) throws InitSDKExeption {
        if (!this.isInit) {
            throw new InitSDKExeption(NOT_INIT_SDK);
        }

        // Each call builds a new fragment and shows it with a null tag through the manager
        // captured by init.
        FrgmtChat ft = new FrgmtChat(this.context);
        ft.setTitle(title);
        ft.show(this.manager, null);
    }

    public void showChatView(String orgName, String title) throws InitSDKExeption {
        if (!this.isInit) {
            throw new InitSDKExeption(NOT_INIT_SDK);
        }

        FrgmtChat ft = new FrgmtChat(this.context);
        ft.setUserName(orgName);
        ft.setTitle(title);
        ft.show(this.manager, null);
    }

    public void showCallFragment(String apiUserName, VideoCallSDKEventListener eventListener) throws InitSDKExeption {
        if (!this.isInit) {
            throw new InitSDKExeption(NOT_INIT_SDK);
        }
        FrgmtDial ft = new FrgmtDial();
        ft.setApiUserName(apiUserName);
        ft.eventListener = eventListener;
        ft.show(this.manager, null);
    }

    public void showVideoCallFragment(String apiUserName, VideoCallSDKEventListener eventListener) throws InitSDKExeption {
        if (!this.isInit) {
            throw new InitSDKExeption(NOT_INIT_SDK);
        }
        FrgmtVideoCall ft = new FrgmtVideoCall();
        ft.eventListener = eventListener;
        ft.setApiUserName(apiUserName);
        ft.show(this.manager, null);
    }

    public interface VideoCallSDKEventListener {
        void onSDKClosed();
    }

    public interface TokenIvalidListener {
        void tokenIvalid();
    }
}
