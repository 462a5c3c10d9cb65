/*
 * Counts down to the task's bingo time on the fight screen, updating the timer text and the fight
 * button. While time remains, the task reposts itself every 500 ms through the activity's handler.
 * It stops once all three time parts are zero or the remaining time is negative.
 */
package com.prisazo.nj58tax;

import com.prisazo.nj58tax.util.AppLog;

class FightCountdownTask implements Runnable {

	final FightActivity activity;
	
	FightCountdownTask(FightActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Remaining seconds are bingoSecond minus whole elapsed seconds. For example, 90 to
		// start with 30500 ms used gives 90 - 30 = 60.
		long timeUsed = System.currentTimeMillis() - this.activity.startTime;
		long timeRemain = this.activity.taskDetail.bingoSecond - timeUsed / 1000;
		
		// A negative remainder ends the countdown without updating the view.
		if (timeRemain >= 0) {
			this.activity.timeParts = this.activity.timeSplitter.splitSeconds(timeRemain);
			this.activity.counterTimeText.setText(String.format(
					this.activity.getResources().getString(
							R.string.task_future_details_counter_time),
							this.activity.timeParts.get(0), 
							this.activity.timeParts.get(1), 
							this.activity.timeParts.get(2)));
		
			// At zero, the button is enabled only when bingoUser is 0 or less; a positive
			// bingoUser disables it and shows the ended title.
			if (((Long) this.activity.timeParts.get(0)).longValue() == 0 
					&& ((Long) this.activity.timeParts.get(1)).longValue() == 0 
					&& ((Long) this.activity.timeParts.get(2)).longValue() == 0) {
				AppLog.logDebug(this, "bingo user is " + this.activity.taskDetail.bingoUser);
				if (this.activity.taskDetail.bingoUser > 0) {
					this.activity.fightButton.setEnabled(false);
					this.activity.fightButton.setImageResource(R.drawable.ic_task_fight_disabled);
					this.activity.counterTitleText.setText(R.string.task_future_details_counter_title_end);
				} else {
					this.activity.fightButton.setEnabled(true);
					this.activity.fightButton.setImageResource(R.drawable.ic_task_fight_enabled);	
				}
			} else {
				this.activity.fightButton.setEnabled(false);
				this.activity.fightButton.setImageResource(R.drawable.ic_task_fight_disabled);
				this.activity.handler.postDelayed(this, 500);
			}
		}
	}
}
