package in.brivatro.o3p.nps;

/**
 * A plain mutable record whose fields are all package-private with a getter and setter each. One
 * class is shared by many kinds of list item, and each caller fills only the fields it uses. There
 * is no constructor, so unset strings are null, numbers are 0 or 0.0, and transport is false. No
 * accessor validates, parses or converts a value; each reads or writes a single field. Several
 * names differ only in case or prefix, so pick the accessor by its exact spelling.
 */
public class ListData {

    String title;
    String date;
    String description;
    /**
     * AdmID is a String and is separate from the int field ADMId below; getAdmID and getADMId
     * return different fields.
     */
    String AdmID;
    String timestamp;
    String ReceiptNo;
    String ReceiptDate;
    /**
     * Amount, GrandTotal and SessionTotalFee are kept as text, so any sum or comparison must parse
     * them first.
     */
    String Amount;
    String GrandTotal;
    String SessionTotalFee;
    /**
     * The field is named Class, and its accessors are get_Class and set_Class because getClass is
     * a final method inherited from Object.
     */
    String Class;
    String Dates_PA;
    String Status_PA;
    String Percent_Subject;
    /**
     * sesId and SessionID are two separate String fields with their own accessors; setting one
     * leaves the other unchanged.
     */
    String sesId;
    String imageUrl;
    String examType;
    String name;
    String LastImagePath;
    String EntryBy;
    String EntryDate;
    String updateDate;
    String Prefix;
    String period_Name;
    String period_Time;
    String SessionID;
    String Subject;
    String hWDesc;
    String categoryDescription;
    String noticeDate;
    String empName;
    /**
     * Exam marks are stored as Strings, while percentage below is a double and Percent_Subject is
     * a String.
     */
    String examMaxMarks;
    String examMarksObtained;
    String galleryPath;
    String monthlyCalendarDates;
    int ADMId;
    int ETID;
    int SNO;
    int GCID;
    int GLID;
    int examTypeId;
    int Id;
    int SectionID;
    int orgId;
    int locationId;
    int status;
    int busId;
    int color;
    int classId;
    int PeriodNumber;
    double percentage;
    /**
     * Both coordinates default to 0.0 until set, which cannot be told apart from a real zero
     * value.
     */
    double longitude, latitude;
    boolean transport;
    /**
     * The field is feedbackGrade, but its accessors are spelled getFeedbackgrade and
     * setFeedbackgrade with a lower-case g.
     */
    int feedbackGrade;
    /**
     * Returns the int field ADMId, which is 0 until set; the String AdmID is read by getAdmID.
     */
    public int getADMId() {
        return ADMId;
    }

    public String getAdmID() {
        return AdmID;
    }

    public String getAmount() {
        return Amount;
    }

    public int getBusId() {
        return busId;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public int getClassId() {
        return classId;
    }

    public int getColor() {
        return color;
    }

    public String getDate() {
        return date;
    }

    public String getDates_PA() {
        return Dates_PA;
    }

    public String getDescription() {
        return description;
    }

    public int getETID() {
        return ETID;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEntryBy() {
        return EntryBy;
    }

    public String getEntryDate() {
        return EntryDate;
    }

    public String getExamMarksObtained() {
        return examMarksObtained;
    }

    public String getExamMaxMarks() {
        return examMaxMarks;
    }

    public String getExamType() {
        return examType;
    }

    public int getExamTypeId() {
        return examTypeId;
    }

    /**
     * Reads feedbackGrade despite the different capitalisation in the method name.
     */
    public int getFeedbackgrade() {
        return feedbackGrade;
    }

    public int getGCID() {
        return GCID;
    }

    public int getGLID() {
        return GLID;
    }

    public String getGalleryPath() {
        return galleryPath;
    }

    public String getGrandTotal() {
        return GrandTotal;
    }

    public int getId() {
        return Id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastImagePath() {
        return LastImagePath;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getLocationId() {
        return locationId;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMonthlyCalendarDates() {
        return monthlyCalendarDates;
    }

    public String getName() {
        return name;
    }

    public String getNoticeDate() {
        return noticeDate;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getPercent_Subject() {
        return Percent_Subject;
    }

    public double getPercentage() {
        return percentage;
    }

    public int getPeriodNumber() {
        return PeriodNumber;
    }

    public String getPeriod_Name() {
        return period_Name;
    }

    public String getPeriod_Time() {
        return period_Time;
    }

    public String getPrefix() {
        return Prefix;
    }

    public String getReceiptDate() {
        return ReceiptDate;
    }

    public String getReceiptNo() {
        return ReceiptNo;
    }

    public int getSNO() {
        return SNO;
    }

    public int getSectionID() {
        return SectionID;
    }

    public String getSesId() {
        return sesId;
    }

    public String getSessionID() {
        return SessionID;
    }

    public String getSessionTotalFee() {
        return SessionTotalFee;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_PA() {
        return Status_PA;
    }

    public String getSubject() {
        return Subject;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * Reads the field Class; see the note on the field for why the name carries an underscore.
     */
    public String get_Class() {
        return Class;
    }

    /**
     * The accessor keeps the field's own lower-case h, so it is gethWDesc rather than getHWDesc.
     */
    public String gethWDesc() {
        return hWDesc;
    }

    /**
     * The boolean uses an is-prefix instead of get and returns false until setTransport is called.
     */
    public boolean isTransport() {
        return transport;
    }

    /**
     * Each setter assigns its argument directly, with no null check, range check or copy, so null
     * is kept as is for String fields.
     */
    public void setADMId(int ADMId) {
        this.ADMId = ADMId;
    }

    /**
     * The parameter differs from the field only in case, so the assignment works without a this.
     * prefix; the same holds for the other capitalised fields.
     */
    public void setAdmID(String admID) {
        AdmID = admID;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public void setBusId(int busId) {
        this.busId = busId;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDates_PA(String dates_PA) {
        Dates_PA = dates_PA;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setETID(int ETID) {
        this.ETID = ETID;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEntryBy(String entryBy) {
        EntryBy = entryBy;
    }

    public void setEntryDate(String entryDate) {
        EntryDate = entryDate;
    }

    public void setExamMarksObtained(String examMarksObtained) {
        this.examMarksObtained = examMarksObtained;
    }

    public void setExamMaxMarks(String examMaxMarks) {
        this.examMaxMarks = examMaxMarks;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public void setExamTypeId(int examTypeId) {
        this.examTypeId = examTypeId;
    }

    /**
     * Writes feedbackGrade; the parameter name uses a lower-case g, but the field does not.
     */
    public void setFeedbackgrade(int feedbackgrade) {
        this.feedbackGrade = feedbackgrade;
    }

    public void setGCID(int GCID) {
        this.GCID = GCID;
    }

    public void setGLID(int GLID) {
        this.GLID = GLID;
    }

    public void setGalleryPath(String galleryPath) {
        this.galleryPath = galleryPath;
    }

    public void setGrandTotal(String grandTotal) {
        GrandTotal = grandTotal;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastImagePath(String lastImagePath) {
        LastImagePath = lastImagePath;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMonthlyCalendarDates(String monthlyCalendarDates) {
        this.monthlyCalendarDates = monthlyCalendarDates;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoticeDate(String noticeDate) {
        this.noticeDate = noticeDate;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setPercent_Subject(String percent_Subject) {
        Percent_Subject = percent_Subject;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setPeriodNumber(int periodNumber) {
        PeriodNumber = periodNumber;
    }

    public void setPeriod_Name(String period_Name) {
        this.period_Name = period_Name;
    }

    public void setPeriod_Time(String period_Time) {
        this.period_Time = period_Time;
    }

    public void setPrefix(String prefix) {
        Prefix = prefix;
    }

    public void setReceiptDate(String receiptDate) {
        ReceiptDate = receiptDate;
    }

    public void setReceiptNo(String receiptNo) {
        ReceiptNo = receiptNo;
    }

    public void setSNO(int SNO) {
        this.SNO = SNO;
    }

    public void setSectionID(int sectionID) {
        SectionID = sectionID;
    }

    public void setSesId(String sesId) {
        this.sesId = sesId;
    }

    public void setSessionID(String sessionID) {
        SessionID = sessionID;
    }

    public void setSessionTotalFee(String sessionTotalFee) {
        SessionTotalFee = sessionTotalFee;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_PA(String status_PA) {
        Status_PA = status_PA;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransport(boolean transport) {
        this.transport = transport;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Writes the field Class; the parameter is named _Class.
     */
    public void set_Class(String _Class) {
        Class = _Class;
    }

    /**
     * Writes hWDesc and keeps the same lower-case h spelling as its getter.
     */
    public void sethWDesc(String hWDesc) {
        this.hWDesc = hWDesc;
    }
}
