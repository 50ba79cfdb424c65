/*
 * Holds a list of relation entries, each with a relation type, a user URI and a display name. The
 * fluent setters return this, so calls can be chained.
 */
package com.zenrimex.cyvabex.bean;

import java.util.Arrays;
import java.util.List;

public class GroupMemberInfo {

    private List<RelationListBean> RelationList;

    public List<RelationListBean> getRelationList() {
        return RelationList;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * up here.
     */
    public GroupMemberInfo setRelationList(List<RelationListBean> relationList) {
        RelationList = relationList;
        return this;
    }

    @Override
    public String toString() {
        // Calls toArray on RelationList, so it throws a NullPointerException if the list was never
        // set. An empty list prints as "RelationList=[]".
        return "GroupMemberInfo{" +
                "RelationList=" + Arrays.toString(RelationList.toArray(new RelationListBean[0])) +
                '}';
    }

    /**
     * One entry of the relation list. Its fluent setters return this, and toString quotes the two
     * string fields while leaving the int unquoted.
     */
    public static class RelationListBean {

        private int RelationType;
        private String UserUri;
        private String DisplayName;

        public int getRelationType() {
            return RelationType;
        }

        public RelationListBean setRelationType(int relationType) {
            RelationType = relationType;
            return this;
        }

        public String getUserUri() {
            return UserUri;
        }

        public RelationListBean setUserUri(String userUri) {
            UserUri = userUri;
            return this;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public RelationListBean setDisplayName(String displayName) {
            DisplayName = displayName;
            return this;
        }

        @Override
        public String toString() {
            return "RelationListBean{" +
                    "RelationType=" + RelationType +
                    ", UserUri='" + UserUri + '\'' +
                    ", DisplayName='" + DisplayName + '\'' +
                    '}';
        }
    }
}
