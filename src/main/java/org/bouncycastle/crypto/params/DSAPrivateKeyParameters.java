/*
 * Holds a DSA private value x together with its domain parameters.
 */
package org.bouncycastle.crypto.params;

import com.huawei.wisesecurity.ucs_credential.f;

import java.math.BigInteger;

public final class DSAPrivateKeyParameters extends f
{
    public BigInteger x;
    public DSAParameters params;
}
