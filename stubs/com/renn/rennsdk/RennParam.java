// Stand-in for the outside Renren SDK (com.renn.rennsdk): only the members this project calls.
package com.renn.rennsdk;

public abstract class RennParam {
}
