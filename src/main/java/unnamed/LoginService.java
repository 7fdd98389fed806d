/*
 * login returns an Observable of String for a user name and password.
 */
package unnamed;

import rx.Observable;

public interface LoginService {
    Observable<String> login(String userName, String password);
}
