/*
 * Tracks one game role's anti-addiction session and reports it to a server through an EventQueue2.
 * enter uploads an ENTER event, and a successful reply replaces it with the TIMING event held in
 * currentEvent. timing, updateOnlineTime and onDot push online-time reports, while quit or a bind
 * change closes the session with a QUIT event. The enter and timing callbacks re-check
 * currentEvent and roleInfo with isEventOfCurrent, because a reply may arrive after the role has
 * changed. Failed uploads mostly go to handleError, which maps response codes to ErrorType values
 * for the Listener; success callbacks call the listener without a null check, so register must
 * come first.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.net.BaseResponse;
import com.netease.mpay.aas.origin.net.TimingResponse;
import com.netease.ntunisdk.ngplugin.common.StringBuildHelper;

import java.util.HashMap;

public class AasManager implements TimeManager.Callback {
	/**
	 * The entered role's event: ENTER until the server accepts it, then a TIMING event that
	 * collects online time. It is null before enter, after quit and after codes 200 or 400.
	 */
	private GameEvent currentEvent;
	private EventQueue2 eventQueue = new EventQueue2();
	/**
	 * Role id sent with realname queries. It is only ever overwritten with non-empty values, so it
	 * survives clear and quit clearing roleInfo.
	 */
	private String roleId;
	/**
	 * Mutated in place by handleError, updateRealnameStatus and BindQueryCallback, and cleared by
	 * quit with clear, by clear and by destroy.
	 */
	private AdRecord roleInfo;
	private Listener listener;
	/**
	 * Makes register take effect once; destroy resets it.
	 */
	private boolean registered;

	public enum ErrorType {
		USER_LOGOUT, // 100
		STOP_AAS, // 200#stop aas
		NORMAL, // 400 and other
		FORCE_REAL_NAME, // 402
		TIME_OUT_FOR_AAS // 40x, 420
	}

	public interface Listener {
		public void onEnterSuccess(GameEvent event, TimingResponse role);

		public void onTimingSuccess(GameEvent event, final TimingResponse role);

		public void onQuerySuccess(GameEvent event, BaseResponse base);

		public void onResetData(String json);

		public void onAASError(GameEvent event, ErrorType type, String error);
	}

	/**
	 * 检查角色
	 */
	public void checkRole(final AdRecord roleInfo, final CheckCallback callback) {
		// Sends a one-off CHECK event that never touches currentEvent, and its errors do not reach
		// handleError. The callback's first argument is false on success and true on error.
		Logger2.log("check >>> call", roleInfo);
		GameEvent event = new GameEvent(EventType.CHECK, roleInfo);
		eventQueue.upload(event, new EventSender.SendCallback() {
			@Override
			public void onSuccess(GameEvent event, BaseResponse res) {
				Logger2.log("check >>> onFinish", res);
				final TimingResponse check = (TimingResponse) res;
				callback.onCheckResult(false, check.code, check.priority, check.message);
			}

			@Override
			public boolean onError(GameEvent event, int responseCode, String msg, int status) {
				callback.onCheckResult(true, responseCode, status, msg);
				return true;
			}
		});

	}

	/**
	 * 进入游戏
	 * 
	 * @param roleInfo
	 *            请保持传入对象的值在外部不改变，因为会持有这标记来保存进入角色的状态
	 */
	public void enter(final AdRecord roleInfo) {
		// roleInfo, and roleId when the title is non-empty, are replaced before the validity
		// check. A null or invalid record therefore still replaces the stored role but uploads
		// nothing.
		Logger2.log("enter >>> call", roleInfo);
		// Online time is sampled first so that the previous role's TIMING event can be closed with
		// it.
		long onlineTime = TimeManager.getInstance().getOnlineTime();
		this.roleInfo = roleInfo;
		if (roleInfo != null && !TextUtils.isEmpty(roleInfo.title)) {
			this.roleId = roleInfo.title;
		}
		if (this.roleInfo == null || !this.roleInfo.valid) {
			return;
		}
		// fill 上一个实时数据
		if (currentEvent != null && currentEvent.type == EventType.TIMING) {
			// A running TIMING event of the previous role is turned into QUIT and queued, so its
			// online time is kept; an unanswered ENTER is dropped without a QUIT.
			currentEvent.type = EventType.QUIT;
			currentEvent.setOnlineTime(onlineTime);
			eventQueue.offer(currentEvent.copy());
		}
		currentEvent = null;
		runTask(new Runnable() {
			@Override
			public void run() {
				currentEvent = new GameEvent(EventType.ENTER, roleInfo);
				eventQueue.upload(currentEvent.copy(), new EventSender.SendCallback() {
					@Override
					public void onSuccess(GameEvent event, BaseResponse res) {
						Logger2.log("enter >>> onFinish", res);
						if (res == null) {
							return;
						}
						// Ignores the reply if the role changed meanwhile (aid or roleId no longer
						// match roleInfo) or the event is no longer ENTER.
						if (!isEventOfCurrent(event) || event.type != EventType.ENTER) {
							return;
						}
						TimingResponse role = (TimingResponse) res;
						getRoleInfo().priority = role.priority;
						TimeManager.getInstance().setLeftTime(role.leftTime);
						// The TIMING event derives from the accepted ENTER and carries the
						// server's roleEnterSN, without which timing() sends nothing; it is queued
						// straight away.
						currentEvent = new GameEvent(EventType.TIMING, event);
						currentEvent.setRoleEnterSN(role.roleEnterSN);
						currentEvent.setTimeStamp(role.timeStamp);
						eventQueue.offer(currentEvent.copy());
						listener.onEnterSuccess(currentEvent, role);
					}

					@Override
					public boolean onError(GameEvent event, int responseCode, String msg, int status) {
						// Errors for events other than ENTER return false without going to
						// handleError.
						if (event.type != EventType.ENTER) {
							return false;
						}
						return handleError(event, responseCode, msg);
					}
				});
			}
		});
	}

	/**
	 * 无条件重新进入
	 */
	public void reenter() {
		// If quit with clear, or clear itself, has set roleInfo to null, enter only stores the
		// null and returns.
		enter(roleInfo);
	}

	/**
	 * The QUERY uses the current roleInfo, which may be null. Any non-null reply is forwarded
	 * without a role check, and errors go to handleError.
	 */
	public void query() {
		Logger2.logMessage("onQuery >>> call");
		runTask(new Runnable() {
			@Override
			public void run() {
				Logger2.logMessage("onQuery >>> init done, ready to execute");
				GameEvent event = new GameEvent(EventType.QUERY, roleInfo);
				eventQueue.upload(event, new EventSender.SendCallback() {
					@Override
					public void onSuccess(GameEvent event, BaseResponse res) {
						Logger2.log("onQuery >>> onFinish", res);
						if (res == null) {
							return;
						}
						listener.onQuerySuccess(event, res);
					}

					@Override
					public boolean onError(GameEvent event, int responseCode, String msg, int status) {
						return handleError(event, responseCode, msg);
					}
				});
			}
		});
	}

	/**
	 * 当前角色是否进入
	 */
	public boolean isEntered() {
		// False once the server has accepted entry, because currentEvent is then TIMING.
		return currentEvent != null && currentEvent.type == EventType.ENTER;
	}

	private boolean isEventOfCurrent(GameEvent event) {
		// Only QUIT, TIMING and ENTER events can belong to a role, so QUERY or CHECK events always
		// give false. A late reply for an earlier role fails the aid/roleId comparison and is
		// ignored.
		if (event == null || roleInfo == null) {
			return false;
		}
		EventType type = event.type;
		if (type != EventType.QUIT && type != EventType.TIMING && type != EventType.ENTER) {
			return false;
		}
		// AID与RoleId一致才属于当前角色
		return event.aid == roleInfo.type && TextUtils.equals(event.roleId, roleInfo.url);
	}

	/**
	 * 当前角色是否处于防沉迷状态
	 */
	public boolean isRestricted() {
		// Restriction depends only on delay being 3; any other delay, or no role, counts as
		// unrestricted.
		if (roleInfo != null && roleInfo.delay == 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 当前角色是否实名且有效，无角色时返回false
	 */
	public boolean isRealnameVerified() {
		if (roleInfo == null) {
			return false;
		} else {
			return roleInfo.active && roleInfo.valid;
		}
	}

	/**
	 * 当前角色是否实名，无角色时返回true
	 */
	public boolean isRealnameOk() {
		// Defaults are opposite to isRealnameVerified when no role is stored, and valid is not
		// consulted here.
		if (roleInfo == null) {
			return true;
		} else {
			return roleInfo.active;
		}
	}

	/**
	 * 退出
	 * 
	 * @param reason
	 *            退出原因, 4: 换绑账号
	 * @param clear
	 *            是否清除状态
	 */
	public void quit(final int reason, boolean clear) {
		Logger2.log(StringBuildHelper.concatInt("quit >>> call ", reason), currentEvent, roleInfo);
		long onlineTime = TimeManager.getInstance().getOnlineTime();
		// Only an ENTER or TIMING event is closed. With no event or any other type, quit does
		// nothing, and even clear has no effect.
		if (currentEvent == null)
			return;
		if (currentEvent.type == EventType.TIMING || currentEvent.type == EventType.ENTER) {
			// roleInfo is dropped only if the current event still belongs to it.
			if (clear && isEventOfCurrent(currentEvent)) {
				Logger2.logMessage("clear current role in aas");
				roleInfo = null;
			}
			currentEvent.setOnlineTime(onlineTime);
			runTask(new Runnable() {
				@Override
				public void run() {
					// A TIMING event becomes QUIT in place and keeps the online time just set. An
					// unanswered ENTER is replaced by a new QUIT event with online time 0.
					if (currentEvent.type == EventType.TIMING) {
						currentEvent.type = EventType.QUIT;
					} else {
						currentEvent = new GameEvent(EventType.QUIT, currentEvent);
						currentEvent.setOnlineTime(0);
					}
					currentEvent.setQuitReason(reason);
					eventQueue.upload(currentEvent.copy(), new EventSender.SendCallback() {
						@Override
						public void onSuccess(GameEvent event, BaseResponse res) {
							Logger2.log("quit >>> onFinish", event, res);
						}

						@Override
						public boolean onError(GameEvent event, int responseCode, String msg, int status) {
							return handleError(event, responseCode, msg);
						}
					});
					// After this, timing, updateOnlineTime and onDot have nothing to report until
					// the next enter.
					currentEvent = null;
				}
			});
		}
	}

	/**
	 * 计时
	 */
	public void timing() {
		Logger2.logMessage("timing >>> call");
		// Runs only after enter succeeded, when the event carries a roleEnterSN; before that, or
		// after quit, the call is ignored.
		if (currentEvent != null && !TextUtils.isEmpty(currentEvent.roleEnterSN)) {
			runTask(new Runnable() {
				@Override
				public void run() {
					long onlineTime = TimeManager.getInstance().getOnlineTime();
					currentEvent.setOnlineTime(onlineTime);
					eventQueue.upload(currentEvent.copy(), new EventSender.SendCallback() {
						@Override
						public void onSuccess(GameEvent event, BaseResponse res) {
							Logger2.log("timing >>> onFinish", res);
							if (res == null) {
								return;
							}
							if (!isEventOfCurrent(event) || event.type != EventType.TIMING) {
								return;
							}
							TimingResponse role = (TimingResponse) res;
							// If the reply arrives after the replacement below, this writes to the
							// new TIMING event, so its next report carries the new roleEnterSN.
							currentEvent.setRoleEnterSN(role.roleEnterSN);
							// 更新下一次定时计时
							TimeManager.getInstance().setLeftTime(role.leftTime);
							listener.onTimingSuccess(event, role);
						}

						@Override
						public boolean onError(GameEvent event, int responseCode, String msg, int status) {
							return handleError(event, responseCode, msg);
						}
					});
					// Once sent, the interval is closed: a new TIMING event starting at online
					// time 0 becomes current and is queued, and TimeManager.resetTiming is called.
					GameEvent timingEvent = new GameEvent(EventType.TIMING, currentEvent);
					timingEvent.setOnlineTime(0);
					eventQueue.offer(timingEvent);
					currentEvent = timingEvent;
					TimeManager.getInstance().resetTiming();
				}
			});
		}
	}

	/**
	 * Returns null when there is no valid role or leftTime is negative. When roleInfo.isSuccess(),
	 * leftTime is roleInfo.status, so after updateRealnameStatus sets it to -1 this returns null;
	 * otherwise TimeManager's left time is used.
	 */
	public synchronized HashMap getStatus() {
		long leftTime;
		if (roleInfo == null || !roleInfo.valid) {
			return null;
		}
		if (roleInfo.isSuccess()) {
			leftTime = roleInfo.status;
		} else {
			leftTime = TimeManager.getInstance().getLeftTime();
		}
		if (leftTime < 0) {
			return null;
		}
		HashMap m = new HashMap();
		m.put("leftTime", leftTime);
		m.put("isRealname", roleInfo.active);
		return m;
	}

	/**
	 * 查询实名同步状态
	 * 
	 * @param uid
	 *            显示的uid
	 */
	public void syncRealnameStatus(final String channel, final String uid, final String serverId, final String roleName,
			final String roleLevel, final EventSender.SendCallback callback) {
		// Builds a standalone QUERY from the given ids plus the stored roleId and passes the
		// caller's callback straight to the queue. currentEvent is untouched, and errors bypass
		// handleError.
		Logger2.log("syncRealnameStatus >>> call", channel, uid, serverId);
		runTask(new Runnable() {
			@Override
			public void run() {
				eventQueue.upload(new GameEvent(EventType.QUERY, channel, uid, serverId, getRoleId(), roleName,
						roleLevel), callback);
			}
		});
	}

	public void checkRealnameStatus(final String channel, final String uid, final String serverId,
			final String roleName, final String roleLevel, final EventSender.SendCallback callback) {
		// Same flow as syncRealnameStatus, but with a CHECK_QUERY event.
		Logger2.log("checkRealnameStatus >>> call", channel, uid, serverId);
		runTask(new Runnable() {
			@Override
			public void run() {
				eventQueue.upload(new GameEvent(EventType.CHECK_QUERY, channel, uid, serverId, getRoleId(), roleName,
						roleLevel), callback);
			}
		});
	}

	public boolean updateRealnameStatus(String uid, boolean active, boolean valid, int delay) {
		// Applies only when the stored role's name equals uid. Otherwise, including when no role
		// is stored, it returns false and changes nothing.
		if (roleInfo != null && TextUtils.equals(roleInfo.name, uid)) {
			roleInfo.valid = valid;
			roleInfo.active = active;
			roleInfo.delay = delay;
			roleInfo.status = -1; // reset
			return true;
		}
		return false;
	}

	public boolean isStatusChanged(String uid, boolean active, boolean valid, int delay) {
		// An empty uid, no role or a different uid always counts as changed. Example: same uid,
		// stored active=true, valid=true, delay=0, called with true, true, 3 gives true because
		// delay differs.
		if (TextUtils.isEmpty(uid) || roleInfo == null || !TextUtils.equals(uid, roleInfo.name)) {
			return true;
		}
		return valid != roleInfo.valid || active != roleInfo.active ||
				delay != roleInfo.delay;
	}

	/**
	 * 更新在线时间
	 */
	public void updateOnlineTime(final long onlineTime) {
		// Works only while a TIMING event exists and, unlike timing, does not need a roleEnterSN.
		// It writes the given onlineTime into TimeManager, reports, then restarts the interval as
		// timing does.
		if (currentEvent != null && currentEvent.type == EventType.TIMING) {
			runTask(new Runnable() {
				@Override
				public void run() {
					TimeManager.getInstance().getOnlineTime();
					TimeManager.getInstance().setOnlineTime(onlineTime);
					currentEvent.setOnlineTime(onlineTime);
					eventQueue.upload(currentEvent.copy(), new EventSender.SendCallback() {
						@Override
						public void onSuccess(GameEvent event, BaseResponse res) {
							Logger2.log("timing >>> onFinish", res);
							if (res == null) {
								return;
							}
							if (!isEventOfCurrent(event) || event.type != EventType.TIMING) {
								return;
							}
							TimingResponse role = (TimingResponse) res;
							currentEvent.setRoleEnterSN(role.roleEnterSN);
							// 更新下一次定时计时
							TimeManager.getInstance().setLeftTime(role.leftTime);
							listener.onTimingSuccess(event, role);
						}

						@Override
						public boolean onError(GameEvent event, int responseCode, String msg, int status) {
							return handleError(event, responseCode, msg);
						}
					});
					// 更新时间从onlineTime开始继续
					GameEvent timingEvent = new GameEvent(EventType.TIMING, currentEvent);
					timingEvent.setOnlineTime(0);
					eventQueue.offer(timingEvent);
					currentEvent = timingEvent;
					TimeManager.getInstance().resetTiming();
				}
			});
		}
	}

	/**
	 * 根据绑定的uid与aas记录uid不一致时重置
	 */
	public void syncGameRoleStatusOnBind(String uid, boolean active, int delay, boolean valid, String title) {
		Logger2.log("syncGameRoleStatusOnBind >>> call", uid);
		// Online time is sampled before the task runs; without both a current event and a role
		// nothing happens.
		long onlineTime = TimeManager.getInstance().getOnlineTime();
		if (currentEvent != null && roleInfo != null) {
			runTask(new BindSyncTask(this, uid, onlineTime, title, active, delay, valid));
		}
	}

	/**
	 * 更新角色Id,不为空更新
	 */
	public void setRoleId(String roleId) {
		if (!TextUtils.isEmpty(roleId)) {
			this.roleId = roleId;
		}
	}

	/**
	 * 获取角色Id
	 */
	public String getRoleId() {
		return roleId;
	}

	public GameEvent getCurrentEvent() {
		return currentEvent;
	}

	/**
	 * Lets BindSyncTask swap in its QUIT event.
	 */
	public void setCurrentEvent(GameEvent event) {
		currentEvent = event;
	}

	public EventQueue2 getEventQueue() {
		return eventQueue;
	}

	public Listener getListener() {
		return listener;
	}

	public AdRecord getRoleInfo() {
		return roleInfo;
	}

	public void destroy() {
		// Unlike clear, this also resets and drops the queue and the listener.
		eventQueue.reset();
		eventQueue = null;
		clear();
		listener = null;
		registered = false;
	}

	public void clear() {
		// eventQueue, roleId and listener are left as they are.
		roleInfo = null;
		currentEvent = null;
	}

	public void register(final Listener callback) {
		// Later calls are ignored until destroy, so the first listener stays.
		if (registered) {
			return;
		}
		registered = true;
		listener = callback;
		// Restores stored events; replies to them are ignored on success and errors go through
		// handleError.
		eventQueue.initFromStore(new EventSender.SendCallback() {
			@Override
			public void onSuccess(GameEvent event, BaseResponse response) {
			}

			@Override
			public boolean onError(GameEvent event, int responseCode, String msg, int status) {
				return handleError(event, responseCode, msg);
			}
		});
	}

	@Override
	public void onDot(int minutes, long onlineTime) {
		StringBuilder log = new StringBuilder("onDot >>> current queue is:");
		StringBuildHelper.appendAndLog(log, (eventQueue != null ? eventQueue.toString() : "empty"));
		if (currentEvent != null && currentEvent.type == EventType.TIMING) {
			Logger2.log("onDot >>> call and process " + minutes + " " + onlineTime, currentEvent, eventQueue);
			currentEvent.setOnlineTime(onlineTime);
			eventQueue.offer(currentEvent.copy());
		}
	}

	/**
	 * Runs the task at once on the calling thread with no deferral. The body, though not
	 * necessarily the upload replies, has run when the public method returns.
	 */
	private void runTask(Runnable task) {
		if (task != null) {
			task.run();
		}
	}

	public boolean handleError(GameEvent event, int responseCode, String msg) {
		if (event == null) {
			return false;
		}
		// Null events, and any code but 400 for an event unrelated to currentEvent (per
		// isRelevant), return false and change nothing. Code 400 is acted on even when no event is
		// current.
		if (400 != responseCode && (currentEvent == null || !currentEvent.isRelevant(event))) {
			return false;
		}
		// Before dispatch, code 200 marks the role invalid and every other code sets its status to
		// 0.
		if (roleInfo != null) {
			if (responseCode != 200) {
				roleInfo.status = 0;
			} else {
				roleInfo.valid = false;
			}
		}
		switch (responseCode) {
		case 100:
			if (listener != null) {
				listener.onAASError(event, ErrorType.USER_LOGOUT, msg);
			}
			break;
		case 200:
			currentEvent = null;
			eventQueue.clear();
			if (listener != null) {
				listener.onAASError(event, ErrorType.STOP_AAS, msg);
			}
			break;
		// Clears currentEvent and the queue and passes the failed event's JSON to onResetData.
		// NORMAL follows only while the role is valid: code 400 with valid false gives onResetData
		// but no onAASError.
		case 400:
			currentEvent = null;
			eventQueue.clear();
			String lastEvent = event.toJson();
			Logger2.logMessage("Reset Event Queue!!!");
			if (listener != null) {
				listener.onResetData(lastEvent);
			}
			if (listener != null) {
				if (roleInfo == null || !roleInfo.valid) {
					break;
				}
				listener.onAASError(event, ErrorType.NORMAL, msg);
			}
			break;
		// Example: code 403 keeps currentEvent and the queue and reports TIME_OUT_FOR_AAS.
		case 401:
		case 403:
		case 404:
		case 405:
		case 406:
		case 420:
			if (listener != null) {
				listener.onAASError(event, ErrorType.TIME_OUT_FOR_AAS, msg);
			}
			break;
		case 402:
			if (listener != null) {
				listener.onAASError(event, ErrorType.FORCE_REAL_NAME, msg);
			}
			break;
		// Any other code, such as 500, reports NORMAL without clearing state.
		default:
			if (listener != null) {
				listener.onAASError(event, ErrorType.NORMAL, msg);
			}
			break;
		}
		return true;
	}
}
