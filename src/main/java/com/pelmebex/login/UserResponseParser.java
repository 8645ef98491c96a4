/*
 * Parses a JSON response into a User built from its "data" object; parse delegates to parseUser,
 * and an argument that is not a JSONObject fails the cast.
 */
package com.pelmebex.login;

import com.pelmebex.core.datahandler.ResponseParser;
import com.pelmebex.core.domain.User;

import org.json.JSONObject;

class UserResponseParser implements ResponseParser {
    @Override
    public Object parse(Object object) {
        return parseUser(object);
    }

    /**
     * 从回复的data字段解析用户信息
     */
    public User parseUser(Object object) {
        JSONObject json = (JSONObject) object;
        return User.fromJson(json.optJSONObject("data"));
    }
}
