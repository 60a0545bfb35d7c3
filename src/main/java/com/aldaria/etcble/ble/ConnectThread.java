/*
 * Opens the GATT connection to the scanned device on its own thread, with autoConnect off, and
 * stores the handle in the shared gatt field.
 */
package com.aldaria.etcble.ble;

import com.aldaria.etcble.constants.BuleCommonConstants;

class ConnectThread extends Thread
{
  final BleService service;
  ConnectThread(BleService service)
  {
    this.service = service;
  }

  @Override
  public void run() {
    BuleCommonConstants.bluetoothGatt = BuleCommonConstants.bluetoothDevice.connectGatt(BuleCommonConstants.appContext, false, this.service.gattCallback);
  }
}
