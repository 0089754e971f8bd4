/*
 * Holds two identical ordinal-to-case tables for AspectRatio, both filled at class load, so
 * separate switches over the enum can each index their own array by ordinal.
 */
package app.camera.switchmap;

import com.norsalor.camera.vms.CameraRadioViewModel;

/**
 * Ordinal lookup tables used when switching over {@link CameraRadioViewModel.AspectRatio}.
 */
public final class RadioModeSwitchMap {
  public static final int[] $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio = new int[CameraRadioViewModel.AspectRatio.values().length];
  /**
   * Declared without an initializer and assigned in the static block, after the first table has
   * been filled.
   */
  public static final int[] $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio$1;

  static {
    CameraRadioViewModel.AspectRatio wh11 = CameraRadioViewModel.AspectRatio.WH11;
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio[wh11.ordinal()] = 1;
    CameraRadioViewModel.AspectRatio wh34 = CameraRadioViewModel.AspectRatio.WH34;
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio[wh34.ordinal()] = 2;
    CameraRadioViewModel.AspectRatio wh916 = CameraRadioViewModel.AspectRatio.WH916;
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio[wh916.ordinal()] = 3;
    // Built with the same entries as the first table: WH34.ordinal() maps to 2 in both, and any
    // constant not listed stays 0.
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio$1 = new int[CameraRadioViewModel.AspectRatio.values().length];
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio$1[wh11.ordinal()] = 1;
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio$1[wh34.ordinal()] = 2;
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio$1[wh916.ordinal()] = 3;
  }
}
