/*
 * Maps each AspectRatio constant's ordinal to a small case number, so a switch over the enum can
 * branch on plain ints.
 */
package app.camera.switchmap;

import com.norsalor.camera.vms.CameraRadioViewModel;

/**
 * Ordinal lookup table used when switching over {@link CameraRadioViewModel.AspectRatio}.
 */
public final class LegacyRadioModeSwitchMap {
  /**
   * Sized by the enum's constant count; WH11, WH34 and WH916 get 1, 2 and 3, and any other
   * constant keeps 0, which matches no case.
   */
  public static final int[] $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio = new int[CameraRadioViewModel.AspectRatio.values().length];

  static {
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio[CameraRadioViewModel.AspectRatio.WH11.ordinal()] = 1;
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio[CameraRadioViewModel.AspectRatio.WH34.ordinal()] = 2;
    $SwitchMap$com$norsalor$camera$vms$CameraRadioViewModel$Ratio[CameraRadioViewModel.AspectRatio.WH916.ordinal()] = 3;
  }
}
