/*
 * Declares the token-dispatched query, insert, update and delete contract, generic in params, data
 * and result types.
 */
package com.sina.shiye.data;

public interface IDataProvider<Params, Data, Result>
{

    public Result query(int token, Params... param);

    public int insert(int token, Data data, Params... param);

    public int update(int token, Data data, Params... param);

    public int delete(int token, Data data, Params... param);

}
