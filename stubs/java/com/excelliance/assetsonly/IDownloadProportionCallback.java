// Stand-in for the LeBian download SDK's progress callback (reached by reflection from LeBianUtil).
package com.excelliance.assetsonly;

public interface IDownloadProportionCallback {
    void onDownloadProportion(int proportion);
}
