/*
 * Table access for ShopBean rows keyed by a String id; besides the inherited operations it only
 * builds a query on the releaseStaue column.
 */
package com.renlera.yinwan.db.dao;

import android.content.Context;

import com.renlera.yinwan.bean.ShopBean;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class ShopDao extends AbstractDao<ShopBean,String> {



    public ShopDao(Context context){
        super(context,ShopBean.class);
    }
    

    
    
    /**
     * 查询发布状态为0的记录
     * @param releaseStaue
     */
    public void updateReleaseStaue(String releaseStaue) {
        QueryBuilder<ShopBean, String> builder = dao.queryBuilder();
        try {
            builder.where().eq("releaseStaue", 0);
            builder.query();
        } catch (SQLException e) {
        }
    }
}
