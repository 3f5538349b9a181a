/*
 * Builds analytics reports for game events and posts each one as JSON through NKDataHttpUtil,
 * keeping failed posts in NKDBUtil to try again later. Each public report method turns the game,
 * device and, for most events, role entities into nested JSON objects with Gson. It adds the
 * event's own fields and posts the body to host plus a fixed path. init must run first, because it
 * supplies both the context that every record-store call uses and the host that every URL starts
 * with. A success callback on any fresh report starts one resend round, in which resendingIds
 * stops a stored record from being posted twice at the same time.
 */
package com.miririx.nkdatasdk.http;

import android.content.Context;

import com.google.gson.Gson;
import com.miririx.nkdatasdk.data.NKDBUtil;
import com.miririx.nkdatasdk.entity.NKDeviceBase;
import com.miririx.nkdatasdk.entity.MiriRixBase;
import com.miririx.nkdatasdk.entity.NKRequest;
import com.miririx.nkdatasdk.entity.NKResultBase;
import com.miririx.nkdatasdk.entity.NKRoleBase;
import com.miririx.nkdatasdk.util.NKDataConfig;
import com.miririx.nkdatasdk.util.NKDataLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Singleton that sends game events as JSON POSTs to host plus a fixed path. A request that fails
 * is stored with its full URL and body. Any later successful report triggers a resend of every
 * stored request that is not being resent already.
 */
public class NKDataAPI {
    // region url
    private String host = "";
    /** Ids of the stored requests whose resend has not been answered yet. */
    private final Set<Integer> resendingIds = Collections.synchronizedSet(new HashSet<Integer>());
    /**激活上报*/
    private static final String HOST_ACTIVE = "active/";
    /**创建角色上报*/
    private static final String HOST_CREATE_ROLE = "createRole/";
    /**角色登录上报*/
    private static final String HOST_ROLE_LOGIN = "enter/";
    /**角色升级上报*/
    private static final String HOST_ROLE_LEVEL_UP = "roleLevelUp/";
    /**角色注销上报*/
    private static final String HOST_OFFLINE = "offline/";
    /**玩家账号登录信息*/
    private static final String HOST_PLAY_LOGIN = "login/";
    /**验证码上报*/
    private static final String HOST_AUTH_CODE = "authCode/";
    /**玩家绑定信息*/
    private static final String HOST_BIND_INFO = "bind/";
    /**自定义上报*/
    private static final String HOST_UDF = "udf/";
    /**道具消耗上报*/
    private static final String HOST_COST = "cost/";
    /**下单*/
    private static final String HOST_ORDER = "order/";
    /**充值*/
    private static final String HOST_RECHARGE = "recharge/";
    /**加入公会*/
    private static final String HOST_ADDGUILD = "addGuild/";
    /**开始任务*/
    private static final String HOST_TASK_START = "taskStart/";
    /**结束任务*/
    private static final String HOST_TASK_FINISH = "taskFinish/";
    /**游戏道具赠送*/
    private static final String HOST_GIFT = "gift/";
    // endregion

    public static NKDataAPI instance = null;
    /**
     * Set only by init and passed to every NKDBUtil call in saveData, deleteData and getAllRecord;
     * it stays null until init has run.
     */
    private Context context;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Construction sets neither context nor host, so a caller must still call init before the
     * reports carry a real host and before records can be stored.
     */
    public static NKDataAPI getInstance() {
        if (instance == null) {
            instance = new NKDataAPI();
        }
        return instance;
    }

    /**
     * Stores the context first, so it is kept even when the host lookup throws. Returns true only
     * when NKDataConfig returned a host. On an exception the stack trace is printed, host keeps
     * its earlier value and false is returned. A second call replaces both context and host, but
     * records already stored keep the URL they were built with.
     */
    public boolean init(Context context) {
        this.context = context;
        boolean isSuccess = false;
        try{
            // The path constants have no leading slash and are appended directly, so a host of
            // "H/" with HOST_ACTIVE gives the URL "H/active/".
            host = NKDataConfig.getInstance().getDataHost();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Activation report: game_info and device_info as nested objects, plus active_code and time,
     * with no role and no uuid. A success callback starts a resend round through getAllRecord. An
     * error callback stores the URL and body. An exception while the body is built is printed, and
     * then nothing is sent or stored.
     */
    public void activeData(String activeCode, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo) {
        // The URL is fixed when the method is called, so a stored copy of this request is resent
        // to this exact URL even if init later changes host.
        final String url = host + HOST_ACTIVE;
        JSONObject params = new JSONObject();
        try {
            // Gson turns the entity into a JSON string, which is parsed back into a JSONObject so
            // that it nests in params as an object and not as an escaped string.
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            // A null gameInfo serializes to the text "null", which JSONObject cannot parse as an
            // object; the constructor throws, the catch below prints it, and the report is neither
            // sent nor stored.
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            // org.json's put removes the key when the value is null, so a null activeCode or time
            // leaves that field out of the body and does not send a JSON null.
            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("active_code", activeCode);
            params.put("time", time);

            // The body is turned into a string here and again in onError; params is not changed
            // after this line, so the stored body matches the one that was posted.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    // This resend round is the only trigger for stored records, so a backlog is
                    // retried only after some fresh report gets through.
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    // Saves the full URL, host included, together with the body; the error text is
                    // dropped.
                    saveData(url, params.toString());
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Role creation: the activation layout with role_info and uuid added and active_code dropped.
     * Sending, storing and resending work as in activeData.
     */
    public void createRoleData(String uuid, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        final String url = host + HOST_CREATE_ROLE;

        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            // roleInfo is nested in the same way as the other entities; a null roleInfo makes the
            // parse throw, so the report is neither sent nor stored.
            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("time", time);
            params.put("uuid", uuid);
            // The success and error handling is the same as in activeData: a resend round on
            // success, the stored URL and body on error.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Role login: the body is the same as in createRoleData, so the server can tell the two events
     * apart only by the path HOST_ROLE_LOGIN.
     */
    public void roleLoginData(String uuid, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        final String url = host + HOST_ROLE_LOGIN;

        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("time", time);
            params.put("uuid", uuid);
            // A failed login report is stored under the login URL, so when it is resent it reaches
            // the same endpoint.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Role level-up: the body is the same as in createRoleData, and only the path
     * HOST_ROLE_LEVEL_UP differs.
     */
    public void roleLevelUpData(String uuid, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        final String url = host + HOST_ROLE_LEVEL_UP;
        JSONObject params = new JSONObject();

        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("time", time);
            params.put("uuid", uuid);
            // Success and error handling are the same as in the other role reports.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Role logout: the same body as in createRoleData, sent to HOST_OFFLINE.
     */
    public void offlineData(String uuid, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        final String url = host + HOST_OFFLINE;
        JSONObject params = new JSONObject();

        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("time", time);
            params.put("uuid", uuid);

            // A logout that fails is stored and is resent only after a later report succeeds.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Custom event: the role-report layout plus data_type, which names the event, and data, which
     * is nested as the given JSONObject.
     */
    public void userDefinedData(String uuid, String dataType, JSONObject data, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        final String url = host + HOST_UDF;
        JSONObject params = new JSONObject();

        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("time", time);
            params.put("uuid", uuid);
            // Under the put rule above, a null dataType or data leaves its key out of the body.
            params.put("data_type", dataType);
            params.put("data", data);
            // A custom event that fails is stored like any other report; getAllRecord gives no
            // special treatment to any path.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 道具消耗
     * @param uuid
     * @param costId
     * @param costName
     * @param amount
     * @param time
     * @param gameInfo
     * @param deviceInfo
     * @param roleInfo
     */
    public void costData(String uuid, String costId, String costName, int amount, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        // Item cost: the role-report layout plus cost_id and cost_name as strings and amount under
        // the key cost_amount as a JSON number. No value is checked, so a zero or negative amount
        // is sent as given.
        final String url = host + HOST_COST;
        JSONObject params = new JSONObject();

        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("time", time);
            params.put("uuid", uuid);
            params.put("cost_id", costId);
            params.put("cost_name", costName);
            // The int goes in as a number, so for amount 3 the body holds "cost_amount":3 and not
            // the string "3".
            params.put("cost_amount", amount);

            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Account login: there is no role_info, and phone is added beside uuid and time. authCodeData
     * and bindPhoneData build the same body, so these three reports differ only by path.
     */
    public void loginData(String uuid, String phone, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo) {
        final String url = host + HOST_PLAY_LOGIN;

        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("uuid", uuid);
            params.put("phone", phone);
            params.put("time", time);
            // A failure stores this body, phone included, in the record store until a resend is
            // answered with code "0".
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order report: amount, price, count and discount are written as JSON numbers exactly as
     * given. Nothing here computes or checks a total, so price 600, count 2 and amount 1000 are
     * sent unchanged.
     */
    public void orderData(String uuid, int amount, String productId, String productName, int price, int count, int discount, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        final String url = host + HOST_ORDER;

        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("uuid", uuid);
            params.put("amount", amount);
            params.put("product_id", productId);
            params.put("product_name", productName);
            params.put("price", price);
            params.put("count", count);
            params.put("discount", discount);

            params.put("time", time);

            // The callbacks are the same as in the other reports, so an order that fails is stored
            // and resent with the same numbers.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recharge report: the body is the same as in orderData, field for field; only the path
     * HOST_RECHARGE tells the two apart.
     */
    public void rechargeData(String uuid, int amount, String productId, String productName, int price, int count, int discount, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        final String url = host + HOST_RECHARGE;
        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("uuid", uuid);
            params.put("amount", amount);
            params.put("product_id", productId);
            params.put("product_name", productName);
            params.put("price", price);
            params.put("count", count);
            params.put("discount", discount);

            params.put("time", time);

            // Success starts a resend round, which may also post a stored order or recharge
            // report.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guild join: the role-report layout plus type, guild_id and guild_name as strings. type is
     * sent as given, with no check here.
     */
    public void joinGuildData(String type, String uuid, String guildId, String guildName, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        final String url = host + HOST_ADDGUILD;
        JSONObject params = new JSONObject();

        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("uuid", uuid);
            params.put("type", type);
            params.put("guild_id", guildId);
            params.put("guild_name", guildName);

            params.put("time", time);

            // The error path stores this body under the HOST_ADDGUILD URL.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Verification-code report: the same body as in loginData, sent to HOST_AUTH_CODE.
     */
    public void authCodeData(String uuid, String phone, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo) {
        final String url = host + HOST_AUTH_CODE;
        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("uuid", uuid);
            params.put("phone", phone);
            params.put("time", time);
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone binding: the same body as in loginData, sent to HOST_BIND_INFO.
     */
    public void bindPhoneData(String uuid, String phone, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo) {
        final String url = host + HOST_BIND_INFO;
        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("uuid", uuid);
            params.put("phone", phone);
            params.put("time", time);
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gift report: the role-report layout plus gift_id, gift_name, gift_from and gift_from_id as
     * strings and gift_amount as a number. The method takes giftFrom before giftFromId, and each
     * is written to its own key.
     */
    public void gift(String uuid, String giftId, String giftName, int giftAmount, String giftFrom, String giftFromId, final String time, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        final String url = host + HOST_GIFT;
        JSONObject params = new JSONObject();

        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("uuid", uuid);
            params.put("gift_id", giftId);
            params.put("gift_name", giftName);

            params.put("gift_from_id", giftFromId);
            params.put("gift_from", giftFrom);

            params.put("gift_amount", giftAmount);

            params.put("time", time);

            // As elsewhere, a failed gift report is kept with its full body and posted again in a
            // later resend round.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mission start: unlike the other reports, the body has no time and no uuid; it holds only
     * task_id and task_name beside the three entities. The method name is logged before the body
     * is built.
     */
    public void beginMission(String missionId, String missionName, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        NKDataLog.NKLog.d("beginMission");
        final String url = host + HOST_TASK_START;

        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("task_id", missionId);
            params.put("task_name", missionName);

            // A stored copy has no time field either, so a late resend carries nothing that shows
            // when the mission started.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mission end: the same body as in beginMission, so the server tells start from finish only by
     * the path HOST_TASK_FINISH.
     */
    public void finishMission(String missionId, String missionName, final MiriRixBase gameInfo, final NKDeviceBase deviceInfo, final NKRoleBase roleInfo) {
        NKDataLog.NKLog.d("finishMission");
        final String url = host + HOST_TASK_FINISH;
        JSONObject params = new JSONObject();
        try {
            Gson gson = new Gson();
            String gameStr = gson.toJson(gameInfo);
            JSONObject gameObj = new JSONObject(gameStr);

            String deviceStr = gson.toJson(deviceInfo);
            JSONObject deviceObj = new JSONObject(deviceStr);

            String roleStr = gson.toJson(roleInfo);
            JSONObject roleObj = new JSONObject(roleStr);

            params.put("game_info", gameObj);
            params.put("device_info", deviceObj);
            params.put("role_info", roleObj);
            params.put("task_id", missionId);
            params.put("task_name", missionName);

            // The handling is the same as in beginMission: a resend round on success, a stored
            // record on error.
            NKDataHttpUtil.getInstance().postJson(url, params.toString(), new NKDataCallBack() {
                @Override
                public void onSuccess(NKResultBase nkResultBase) {
                    getAllRecord();
                }

                @Override
                public void onError(String error) {
                    saveData(url, params.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // region private methods
    private void saveData(String url, String data) {
        // Called only from the onError callbacks of fresh reports. A resend that fails never comes
        // here, because its record already exists, so failed resends add no duplicates.
        NKDataLog.NKLog.d("saveData");
        NKDBUtil.getInstance().insertRecord(context, url, data);
    }

    private void deleteData(int id) {
        // Called only after a resend is answered with code "0"; removing the record keeps later
        // rounds from posting it again.
        NKDataLog.NKLog.d("deleteData");
        NKDBUtil.getInstance().deleteRecord(context, id);
    }

    // Resends every stored request; deletes the ones the server accepts
    private void getAllRecord() {
        // Called from the success callback of every fresh report, but not from the resend
        // callbacks, so a successful resend never starts another round.
        NKDataLog.NKLog.d("getAllRecord");
        // The whole store is read on every round; a record saved after this read waits for the
        // next round.
        List<NKRequest> datas = NKDBUtil.getInstance().getAllRecord(context);

        // The size is read once, which is valid because nothing in the loop changes this list.
        int length = datas.size();
        NKDataLog.NKLog.d("getAllRecord size = " + datas.size());
        for (int i = 0; i < length; i++) {
            // Example: two reports succeed in quick succession. The first round adds id 5 and
            // posts it. The second round finds 5 still in resendingIds, add returns false, and the
            // record is skipped, so it is not posted twice while the first resend is pending.
            final NKRequest request = datas.get(i);
            // Null entries in the returned list, and requests already being resent, are skipped
            // rather than sent.
            if (request != null && resendingIds.add(request.getId())) {
                // The stored URL and body are posted unchanged, so a record goes to the host that
                // was current when it failed.
                NKDataHttpUtil.getInstance().postJson(request.getHost(), request.getBody(), new NKDataCallBack() {
                    @Override
                    public void onSuccess(NKResultBase nkResultBase) {
                        // Only the code "0" counts as accepted here; any other code keeps the
                        // record for a later round.
                        String code = nkResultBase.getCode();
                        if (code.equals("0")) {
                            deleteData(request.getId());
                        }
                        // The id is released after either outcome, so a kept record can be picked
                        // up again; without this release every later round would skip it.
                        resendingIds.remove(request.getId());
                    }

                    @Override
                    public void onError(String error) {
                        // A failed resend leaves the stored record as it is and adds no new one;
                        // releasing the id lets the next round try it again.
                        resendingIds.remove(request.getId());
                    }
                });
            }
        }
    }


    // endregion
}
