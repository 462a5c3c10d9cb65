/*
 * Turns manager results posted on the main looper into MainService's static status fields.
 * msg.what picks the source (1 account, 2 task, 3 upload), arg1 the operation code, and arg2 the
 * outcome, where 0 means success and any other value failure; obj carries a payload for some
 * codes. Login, signup and signout each have their own field coded 3/4, while most other
 * operations share infoState coded 2/3, so a poller can only follow one of those at a time.
 * Unknown codes are logged as errors and change no state.
 */
package com.prisazo.nj58tax.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prisazo.nj58tax.util.AppLog;

import java.util.ArrayList;

final class MessageHandler extends Handler {

	MessageHandler(Looper looper) {
		super(looper);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // account manager
			AppLog.logInfo(this, "Service => account manager message received => ");

			// Account codes run from 100 to 110: 100 login, 101 signup and 109 signout get
			// dedicated fields, and the rest report into infoState.
			if (msg.arg1 == 101) {
				AppLog.logInfo(this, "Service => user signup => ");
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => signup success => ");
					MainService.signupState = 3; // 注册成功
				} else {
					AppLog.logInfo(this, "Service => signup failed => ");
					MainService.signupState = 4;
				}
			} else if (msg.arg1 == 109) {
				AppLog.logInfo(this, "Service => user signout => ");
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => signout success => ");
					MainService.signoutState = 3; // 注销成功
				} else {
					AppLog.logInfo(this, "Service => signout failed => ");
					MainService.signoutState = 4;
				}
			} else if (msg.arg1 == 100) {
				AppLog.logInfo(this, "Service => user login => ");
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => login success => ");
					MainService.loginState = 3; // 登录成功
				} else {
					AppLog.logInfo(this, "Service => login failed => ");
					MainService.loginState = 4;
				}
			} else if (msg.arg1 == 102) {
				// Unlike the other codes, arg2 here is stored as a value instead of being tested
				// as a status, and obj must be a String.
				MainService.userInfo.end = msg.arg2;
				MainService.userInfo.title = (String) msg.obj;
				MainService.userInfo.start = 2;
				
			} else if (msg.arg1 == 103) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => user base info get success => ");
					// From here on each get/update pair follows one pattern: arg2 of 0 gives
					// infoState 2, anything else gives 3.
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => user base info get failed => ");
					MainService.infoState = 3;
				}
			} else if (msg.arg1 == 104) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => user base info update success => ");
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => user base info update failed => ");
					MainService.infoState = 3;
				}
			} else if (msg.arg1 == 105) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => user identity info get success => ");
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => user identity info get failed => ");
					MainService.infoState = 3;
				}
			} else if (msg.arg1 == 106) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => user identity info update success => ");
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => user identity info update failed => ");
					MainService.infoState = 3;
				}
			} else if (msg.arg1 == 107) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => user cert info get success => ");
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => user cert info get failed => ");
					MainService.infoState = 3;
				}
			} else if (msg.arg1 == 108) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => user cert info update success => ");
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => user cert info update failed => ");
					MainService.infoState = 3;
				}
				
			} else if (msg.arg1 == 110) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => user rec info get success => ");
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => user rec info get failed => ");
					MainService.infoState = 3;
				}
			} else {
				AppLog.logError(this, "Service => unknown account manager message received!");
			}
			break;
		case 2: // task manager
			AppLog.logInfo(this, "Service => task manager message received => ");

			if (msg.arg1 == 200) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => task info get success => ");
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => task info get failed => ");
					MainService.infoState = 3;
				}
			} else if (msg.arg1 == 201) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => task info update success => ");
					MainService.infoState = 2;
					// On success obj must be a non-null Integer, since the cast unboxes it; on
					// failure taskState keeps the 1 set by submitTask.
					MainService.taskState = (Integer) msg.obj;
				} else {
					AppLog.logInfo(this, "Service => task info update failed => ");
					MainService.infoState = 3;
				}
			} else {
				AppLog.logError(this, "Service => unknown task manager message received!");
			}

			break;
		case 3: // upload manager
			AppLog.logInfo(this, "Service => upload manager message received => ");

			if (msg.arg1 == 300) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => upload token get success => ");
					// The whole list from the message replaces any earlier tokens, so a later
					// upload writes into this fresh list.
					MainService.uploadTokens = (ArrayList) msg.obj;
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => upload token get failed => ");
					// Clearing the list makes getUploadTokens return null after a failed fetch.
					MainService.uploadTokens = null;
					MainService.infoState = 3;
				}
			} else if (msg.arg1 == 301) {
				if (msg.arg2 == 0) {
					AppLog.logInfo(this, "Service => upload file success => ");
					// ArrayList.add at index 1 shifts later elements and needs at least one
					// element already present, for example [a] becoming [a, x].
					MainService.uploadTokens.add(1, (String) msg.obj);
					MainService.infoState = 2;
				} else {
					AppLog.logInfo(this, "Service => upload token get failed => ");
					// A failed upload also drops the token list, not just the status.
					MainService.uploadTokens = null;
					MainService.infoState = 3;
				}
			} else if (msg.arg1 == 302) {
				AppLog.logInfo(this, "Service => upload file progress => " + msg.arg2 + "%");
				// Progress is inserted as text at index 2 and leaves infoState alone; each message
				// adds an element, so 30 then 60 leaves "60" at index 2 and "30" at index 3.
				MainService.uploadTokens.add(2, String.valueOf(msg.arg2));
			} else {
				AppLog.logError(this, "Service => unknown upload manager message received!");
			}

			break;
		default:
			// A message with an unknown source leaves every status field unchanged.
			AppLog.logError(this, "Service => unknown message received!");
			break;
		}
	}

}
