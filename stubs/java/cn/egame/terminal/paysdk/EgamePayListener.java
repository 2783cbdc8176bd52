package cn.egame.terminal.paysdk;

import java.util.Map;

/**
 * Stand-in for China Telecom's billing SDK listener (EgamePayListener).
 */
public interface EgamePayListener {
	void payFailed(Map<String, String> params, int errorInt);

	void payCancel(Map<String, String> params);

	void paySuccess(Map<String, String> params);
}
