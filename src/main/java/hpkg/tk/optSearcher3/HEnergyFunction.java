package hpkg.tk.optSearcher3;

import java.io.Serializable;

/**
 * エネルギー関数（最小化される対象の物理量に対する関数）。<br>
 */
public interface HEnergyFunction extends Serializable {
}
