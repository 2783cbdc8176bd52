/*
 * Holder pairing the chosen item's billing point with its price in fen, both kept as the strings
 * the game passed to Pay.
 */
package brasaria.android.pay;

/**
 * 当前订单：道具计费点和价格（分）
 */
public class Brasaria_ChargeInfo {
	private String propId;
	private String currencyPrice;

	public Brasaria_ChargeInfo(String propId, String currencyPrice) {
		this.propId = propId;
		this.currencyPrice = currencyPrice;
	}

	public String getPropId() {
		return propId;
	}

	public String getCurrencyPrice() {
		return currencyPrice;
	}
}
