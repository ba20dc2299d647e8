// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): checks the body of a successful response.
package com.ju.lib.datacommunication.network.http.core.signature;

public interface ISignature {

    boolean verify(String body);
}
