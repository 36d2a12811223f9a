/*
 * Static, stateless formatting helpers: one turns a millisecond count into m:ss text, the other
 * turns a byte count given as text into a size with a B, KB, MB or GB unit.
 */
package i.love.lyric;

import java.math.BigDecimal;

public class ToString {
	/**
	 * 将毫秒时间转换为00:00显示
	 */
	public static String ToStringTime(int cur) {
		String stimez, stimes;
		// Minutes are neither padded nor wrapped into hours, e.g. 3725000 ms gives "62" and 5
		// seconds, so "62:05".
		stimez = cur / 1000 / 60 + "";
		if (cur / 1000 % 60 > 9) {
			stimes = cur / 1000 % 60 + "";
		} else if (cur / 1000 % 60 < 10) {
			stimes = "0" + cur / 1000 % 60;
		} else {
			stimes = "00";
		}
		return stimez + ":" + stimes;
	}

	/**
	 * 将字节转换为其他更大单位
	 * 
	 * @param lnet 字节数
	 */
	public static String ToStringSize(String lnet) {
		String Snet = "0B";
		// Long.parseLong throws NumberFormatException for non-numeric text, and negative counts
		// are formatted by their magnitude.
		long m_network = Long.parseLong(lnet);
		if (m_network < 0)
			m_network = Math.abs(m_network);
		if (m_network >= 0 && m_network < 1000) {
			Snet = m_network + "B";
		} else if (m_network >= 1000 && m_network < 1000 * 1024) {
			// Decimal places depend on the whole-KB count: two under 10, one under 100, none
			// otherwise. For example, 1000 gives 0.9765625, shown as "0.98KB".
			BigDecimal bd = new BigDecimal(m_network / 1024.0 + "");
			if (m_network / 1024 < 10) {
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			} else if (m_network / 1024 >= 10 && m_network / 1024 < 100) {
				bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			} else if (m_network / 1024 >= 100 && m_network / 1024 < 1000) {
				bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
			}
			Snet = bd + "KB";
		} else if (m_network >= 1024 * 1000 && m_network < 1024 * 1024 * 1000) {
			// Same scheme in units of 1024*1024, e.g. 5242880 gives "5.00MB".
			BigDecimal bd = new BigDecimal(m_network / (1024 * 1024.0) + "");
			if (m_network / (1024 * 1024) < 10) {
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			} else if (m_network / (1024 * 1024) >= 10
					&& m_network / (1024 * 1024) < 100) {
				bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			} else if (m_network / (1024 * 1024) >= 100
					&& m_network / (1024 * 1024) < 1000) {
				bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
			}
			Snet = bd + "MB";
		} else if (m_network >= (1024 * 1024) * 1000
				&& m_network < Long.parseLong("1073741824000")) {
			BigDecimal bd = new BigDecimal(m_network / (1024.0 * 1024 * 1024)
					+ "");
			if (m_network / (1024 * 1024 * 1024) < 10) {
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			} else if (m_network / (1024 * 1024 * 1024) >= 10
					&& m_network / (1024 * 1024 * 1024) < 100) {
				bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
			} else if (m_network / (1024 * 1024 * 1024) >= 100
					&& m_network / (1024 * 1024 * 1024) < 1000) {
				bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
			}
			Snet = bd + "GB";
		} else if (m_network >= Long.parseLong("1073741824000")) {
			Snet = ">1TB";
		}
		return Snet;
	}
}
