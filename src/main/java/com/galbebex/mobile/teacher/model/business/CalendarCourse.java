/*
 * Holds one course entry for the teacher calendar, with its order, student, evaluation and contact
 * details, and maps a few of its fields to the xUtils table CalendarCourse. Only courseId, userId,
 * studentId, msgType and orderId are stored as columns. Every other field carries xUtils
 * @Transient, so it exists in memory only. That annotation is not the Java transient keyword, so
 * Java serialization still writes those fields. setStartTime and setEndTime keep each time String
 * and its parsed Date in step, so set times through those setters rather than by direct
 * assignment.
 */
package com.galbebex.mobile.teacher.model.business;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@Table(name="CalendarCourse")
public class CalendarCourse implements Serializable {


    @Id(column = "courseId")
    @NoAutoIncrement
    private String courseId;

    /**
     * Public, like tutorId, tutorName, courseName and courseState, so it can be changed directly
     * as well as through its accessors.
     */
    @Transient
    public String seriesNumber;

    @Transient
    public String tutorId;

    @Transient
    public String tutorName;

    @Transient
    private String headPicture;

    @Transient
    public String courseName;


    @Transient
    private String pictureAddress;

    /**
     * 课程状态
     */
    @Transient
    public int courseState;

    /**
     * Raw text passed to setStartTime; startDate holds its parsed form.
     */
    @Transient
    private String startTime;

    @Transient
    private String endTime;

    /**
     * No setter takes a Date, so this changes only through setStartDate(String), which
     * setStartTime also calls.
     */
    @Transient
    private Date startDate;

    @Transient
    private Date endDate;

    /**
     * Defaults to true, so a course counts as read unless setRead(false) is called.
     */
    @Transient
    private boolean isRead = true;

    /**
     * Stored column. With courseId, studentId, msgType and orderId, these are the only values that
     * survive a save and reload through xUtils.
     */
    @Column(column = "userId")
    private String userId;


    @Column(column = "studentId")
    private String studentId;

    @Column(column = "msgType")
    private String msgType;

    @Column(column = "orderId")
    private String orderId;

    /**选中课程上课时间*/
    @Transient
    private String courseTime;

    /**课程总价*/
    @Transient
    private String coursePrice;

    /**学生姓名*/
    @Transient
    private String studentName;

    /**购买时间*/
    @Transient
    private String buyTime;

    /**订单编号*/
    @Transient
    private String orderNumber;
    /**实付款*/
    @Transient
    private String orderPrice;
    /**优惠*/
    @Transient
    private String orderPreferential;

    @Transient
    private String study;

    /**
     * 评论的内容
     */
    @Transient
    private String evaluationWords;
    /**评论添加时间*/
    @Transient
    private String commentAddTime;
    /**服务星级*/
    @Transient
    private String star;
    /**授课星级*/
    @Transient
    private String star2;
    /**回看评论列表*/
    @Transient
    private List<Label> label;

    /**
     * 教师评论三颗星
     */
    @Transient
    private String star3;

    @Transient
    private String teacherMobile;

    @Transient
    private String studentMobile;

    @Transient
    private String studentHeadPicture;

    /**
     * 课程时长
     */
    @Transient
    private float timeLong;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTutorName() {
        return tutorName;
    }

    public void setTutorName(String tutorName) {
        this.tutorName = tutorName;
    }

    public String getPictureAddress() {
        return pictureAddress;
    }

    public void setPictureAddress(String pictureAddress) {
        this.pictureAddress = pictureAddress;
    }

    public int getCourseState() {
        return courseState;
    }

    public void setCourseState(int courseState) {
        this.courseState = courseState;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Assigns the string before parsing. If parsing throws ParseException, startTime already holds
     * the new text while startDate keeps its previous value.
     */
    public void setStartTime(String startTime) throws ParseException {
        this.startTime = startTime;
        setStartDate(startTime);
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) throws ParseException {
        this.endTime = endTime;
        setEndDate(endTime);
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Makes a fresh SimpleDateFormat on each call, so no formatter is shared between threads. With
     * pattern yyyy-M-d, one- and two-digit months and days both parse. Any text after the day,
     * such as a time of day, is ignored, so the Date falls at midnight of that day in the default
     * time zone. Parsing is lenient by default, so out-of-range parts roll over: month 13 becomes
     * January of the following year.
     */
    public void setStartDate(String strStartDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        Date date;
        try {
            date = sdf.parse(strStartDate);
            this.startDate = date;
        } catch (ParseException e) {
            // Rethrows unchanged and skips the assignment, so startDate keeps its old value.
            throw e;
        }
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Follows the same parsing rules as setStartDate. An unparsable string leaves endDate at its
     * previous value, while setEndTime has already replaced endTime.
     */
    public void setEndDate(String strEndDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        Date date;
        try {
            date = sdf.parse(strEndDate);
            this.endDate = date;
        } catch (ParseException e) {
            throw e;
        }
    }

    /**
     * Reports the in-memory flag only; it is not stored in the table.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public String getTutorId() {
        return tutorId;
    }

    public void setTutorId(String tutorId) {
        this.tutorId = tutorId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(String coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderPreferential() {
        return orderPreferential;
    }

    public void setOrderPreferential(String orderPreferential) {
        this.orderPreferential = orderPreferential;
    }

    public String getStudy() {
        return study;
    }

    public void setStudy(String study) {
        this.study = study;
    }

    public String getEvaluationWords() {
        return evaluationWords;
    }

    public void setEvaluationWords(String evaluationWords) {
        this.evaluationWords = evaluationWords;
    }

    public String getCommentAddTime() {
        return commentAddTime;
    }

    public void setCommentAddTime(String commentAddTime) {
        this.commentAddTime = commentAddTime;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getStar2() {
        return star2;
    }

    public void setStar2(String star2) {
        this.star2 = star2;
    }

    public String getStar3() {
        return star3;
    }

    public void setStar3(String star3) {
        this.star3 = star3;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public List<Label> getLabel() {
        return label;
    }

    public void setLabel(List<Label> label) {
        this.label = label;
    }

    public String getTeacherMobile() {
        return teacherMobile;
    }

    public void setTeacherMobile(String teacherMobile) {
        this.teacherMobile = teacherMobile;
    }

    public String getStudentMobile() {
        return studentMobile;
    }

    public void setStudentMobile(String studentMobile) {
        this.studentMobile = studentMobile;
    }

    public String getStudentHeadPicture() {
        return studentHeadPicture;
    }

    public void setStudentHeadPicture(String studentHeadPicture) {
        this.studentHeadPicture = studentHeadPicture;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public float getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(float timeLong) {
        this.timeLong = timeLong;
    }

    @Override
    public String toString() {
        // Prints courseId and the four other stored columns, mirroring what the table row holds
        // rather than the display fields.
        return "CalendarCourse{" +
                "courseId='" + getCourseId() + '\'' +
                "studentId='" + studentId + '\'' +
                "userId='" + userId + '\'' +
                "orderId='" + orderId + '\'' +
                "msgType='" + msgType + '\'' +
                '}';
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * A non-static inner class: each Label is created through an enclosing CalendarCourse instance
     * and keeps a reference to it, which Java serialization writes out along with the label.
     */
    public class Label implements Serializable {
        private String id;
        private String value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
