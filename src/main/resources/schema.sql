create table if not exists NK_DOC_H (
    DOC_ID varchar(64) not null primary key,
    DOC_TYPE varchar(64) not null,
    DOC_NAME varchar(255),
    DOC_STATE varchar(32),
    PRE_DOC_ID varchar(64),
    IDENTIFICATION varchar(64),
    BUSINESS_KEY varchar(128),
    CREATED_TIME bigint,
    UPDATED_TIME bigint,
    key NK_DOC_H_TYPE (DOC_TYPE, BUSINESS_KEY)
);
create table if not exists NK_DOC_I (
    DOC_ID varchar(64) not null,
    CARD_KEY varchar(64) not null,
    UPDATED_TIME bigint,
    CARD_CONTENT longtext,
    primary key (DOC_ID, CARD_KEY)
);
create table if not exists NK_FIN_VOUCHER_I (
    DOC_ID varchar(64) not null,
    CARD_KEY varchar(64) not null,
    ITEM_INDEX int not null,
    TARGET_DOC_ID varchar(64),
    BUSINESS_KEY varchar(128),
    VOUCHER_KIND varchar(64),
    VOUCHER_SUBJECT varchar(64),
    VOUCHER_SUBJECT_DESC varchar(255),
    ACCOUNT_DATE varchar(32),
    ACCOUNT_YEAR varchar(8),
    ACCOUNT_PERIOD varchar(8),
    CURR_TYPE varchar(16),
    CREDIT_AMOUNT double,
    DEBIT_AMOUNT double,
    EXPLANATION varchar(255),
    CASH_FLOW varchar(64),
    CASH_FLOW_SIDE int,
    STATE int,
    UPDATED_TIME bigint,
    EXTENDED_DATA longtext,
    primary key (DOC_ID, CARD_KEY, ITEM_INDEX),
    key NK_FIN_VOUCHER_I_TARGET (TARGET_DOC_ID)
);
create table if not exists NK_DOC_I_BILL (
    DOC_ID varchar(64) not null,
    CARD_KEY varchar(64) not null,
    BILL_TYPE varchar(64) not null,
    BILL_PARTNER_ID varchar(64) not null,
    EXPIRE_DATE bigint not null,
    FROM_DATE bigint,
    AMOUNT double,
    RECEIVED double,
    RECEIVABLE double,
    STATE int,
    DISCARD int,
    UPDATED_TIME bigint,
    DETAILS longtext,
    primary key (DOC_ID, CARD_KEY, BILL_TYPE, BILL_PARTNER_ID, EXPIRE_DATE)
);
