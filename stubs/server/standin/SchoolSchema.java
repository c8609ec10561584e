// Stand-in part of the school's Microsoft SQL Server: the tables the app reads and the stand-in's own rows.
package standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The DDL is kept here rather than in a .sql file because Maven copies no resources from a test
 * source root. Except vwStudentDetails, the vw* names are plain tables in the stand-in.
 */
final class SchoolSchema {

    private static final String[] DDL = {
        "CREATE TABLE FormSetting (FrmName VARCHAR, Ver VARCHAR)",
        "CREATE TABLE AcademicOrganizationDetails (DOE DATE, Email VARCHAR, WebSite VARCHAR, Fax VARCHAR,"
            + " Phone VARCHAR, Cell VARCHAR, Address VARCHAR, City VARCHAR, State VARCHAR)",
        "CREATE TABLE AcademicSession (SessionYear VARCHAR, ActiveSession INT)",
        "CREATE TABLE StudentDetails (AdmID INT, sName VARCHAR, Course VARCHAR, sPhoto VARCHAR, Prifix VARCHAR,"
            + " ClassID INT, SectionID INT, SesID VARCHAR, centreName VARCHAR, isTransport BIT,"
            + " MobileFathers VARCHAR, PasswordFathers VARCHAR, Status INT, DevicesID VARCHAR)",
        "CREATE VIEW vwStudentDetails AS SELECT * FROM StudentDetails",
        "CREATE TABLE Associate (AsName VARCHAR, Address VARCHAR, Mobile VARCHAR, Website VARCHAR)",
        "CREATE TABLE Android_Gallery (GLID INT, GalleryPath VARCHAR, GCID INT, Status INT)",
        "CREATE TABLE AcademicCalendar (Description VARCHAR, HDates DATE, SesID VARCHAR)",
        "CREATE TABLE StudentAttendance (Dates DATE, AttStatus VARCHAR, AdmID INT, SesID VARCHAR, ClassID INT)",
        "CREATE TABLE vwStudentwiseExamwiseMarksDetails (AdmID INT, subName VARCHAR, mPractical INT, mTheory INT,"
            + " Result VARCHAR, Total INT, Score INT, SesID VARCHAR, ETID INT, ClassID INT)",
        "CREATE TABLE vwStudentScoredExamwise (AdmID INT, ETID INT, Types VARCHAR, GTotal INT, Scored INT,"
            + " Percentage DECIMAL(5,2), SesID VARCHAR, ClassID INT, isClosed DATE, DisOrder INT)",
        "CREATE TABLE vwFeeCollectionDateewise (FCID INT, PayDate DATE, PayAmt DECIMAL(10,2), ConAmt DECIMAL(10,2),"
            + " FineAmt DECIMAL(10,2), SesID VARCHAR, AdmID INT, ClassID INT)",
        "CREATE TABLE FeeStructure (FeeAmount DECIMAL(10,2), SesID VARCHAR, ClassID INT, FGID INT)",
        "CREATE TABLE vwFeeRegistrarBook (AdmID INT, AdmTypes VARCHAR, IsHostel VARCHAR, Totals DECIMAL(10,2),"
            + " TotPaid DECIMAL(10,2), ClassID INT, SesID VARCHAR, Status INT, IsRTE VARCHAR)",
        "CREATE TABLE vwHomeWorks (SubName VARCHAR, Description VARCHAR, ImgPath VARCHAR, SesID VARCHAR,"
            + " SectionID INT, HWDate DATE)",
        "CREATE TABLE vwActivityCalendar (AcDates DATE, Details VARCHAR, Status INT, SectionID INT, SesID VARCHAR)",
        "CREATE TABLE Android_Notification (NFDates DATE, NFTitles VARCHAR, Description VARCHAR, imgNotice VARCHAR,"
            + " SesID VARCHAR)",
        "CREATE TABLE vwStudentPerformance (AdmID INT, SesID VARCHAR, NonAcademicPerformance INT, Academic INT,"
            + " PersonalAttitude INT, TeamAttitude INT)",
        "CREATE TABLE vwSndTimeTable (classes VARCHAR, Section VARCHAR, p1 VARCHAR, p2 VARCHAR, p3 VARCHAR,"
            + " p4 VARCHAR, p5 VARCHAR, p6 VARCHAR, p7 VARCHAR, p8 VARCHAR, p9 VARCHAR, days VARCHAR,"
            + " SesID VARCHAR, SectionID INT, ClassID INT, DisOrder INT)",
        "CREATE TABLE Android_News ([NewID] INT, NewsTitles VARCHAR, imagePath VARCHAR, Description VARCHAR,"
            + " profilePic VARCHAR, timeStamps DATE, urlPath VARCHAR, Status INT)",
        "CREATE TABLE PairedFeedback (AdmID INT, Academic DECIMAL(3,1), Activities DECIMAL(3,1),"
            + " Sports DECIMAL(3,1), Motivation DECIMAL(3,1), Awareness DECIMAL(3,1),"
            + " SchoolFacilities DECIMAL(3,1), AppRating DECIMAL(3,1), SesID VARCHAR)",
    };

    /** Only what the app's start needs; the licence (DOE) expired long ago and stays expired. */
    private static final String[] OWN_ROWS = {
        "INSERT INTO FormSetting (FrmName, Ver) VALUES ('App_Ver_P', '1.0')",
        "INSERT INTO AcademicSession (SessionYear, ActiveSession) VALUES ('2026-27', 1)",
        "INSERT INTO AcademicOrganizationDetails (DOE) VALUES (DATE '2020-03-31')",
    };

    private SchoolSchema() {
    }

    /** Drops everything in the database, then creates the tables and the own rows. */
    static void rebuild(Connection h2) throws SQLException {
        try (Statement st = h2.createStatement()) {
            // DROP ALL OBJECTS is an H2 statement with no SQL Server counterpart, so rebuild runs
            // only against H2.
            st.execute("DROP ALL OBJECTS");
            for (String sql : DDL) {
                st.execute(sql);
            }
            for (String sql : OWN_ROWS) {
                st.execute(sql);
            }
        }
    }
}
