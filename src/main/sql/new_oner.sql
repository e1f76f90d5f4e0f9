-- Database new_oner with the tables that DatabaseSQL queries (columns as in database/Table.java).
CREATE DATABASE IF NOT EXISTS new_oner CHARACTER SET utf8mb4;
USE new_oner;

CREATE TABLE IF NOT EXISTS oner_user (
  user_id INT AUTO_INCREMENT PRIMARY KEY,
  role INT,
  parent_id INT,
  user_name VARCHAR(64) NOT NULL UNIQUE,
  password CHAR(32) NOT NULL,
  head_portrait VARCHAR(255),
  phone VARCHAR(32),
  expire_date DATETIME,
  email VARCHAR(128),
  device_num INT,
  address VARCHAR(255),
  company_id INT,
  permission VARCHAR(255),
  smtp_address VARCHAR(128),
  smtp_host VARCHAR(128),
  smtp_account VARCHAR(128),
  smtp_password VARCHAR(128),
  smtp_sender VARCHAR(128),
  depth INT,
  add_time DATETIME,
  update_time DATETIME
);

CREATE TABLE IF NOT EXISTS oner_group (
  group_id INT AUTO_INCREMENT PRIMARY KEY,
  parent_id INT,
  group_name VARCHAR(64) NOT NULL,
  depth INT,
  path VARCHAR(255),
  smtp_account VARCHAR(128),
  smtp_password VARCHAR(128),
  smtp_host VARCHAR(128),
  user_id INT,
  add_time DATETIME,
  update_time DATETIME
);

CREATE TABLE IF NOT EXISTS oner_device (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user_id INT,
  device_type VARCHAR(32),
  device_id VARCHAR(64) NOT NULL UNIQUE,
  device_name VARCHAR(64),
  group_id INT,
  sim_no VARCHAR(32),
  icon_id INT,
  engine_num VARCHAR(64),
  driver_id INT,
  brand VARCHAR(64),
  marque VARCHAR(64),
  color VARCHAR(32),
  ht_alarm VARCHAR(32),
  lm_alarm VARCHAR(32),
  lo_alarm VARCHAR(32),
  mileage DOUBLE,
  oil_volume DOUBLE,
  ADmax DOUBLE,
  ADmin DOUBLE,
  is_online INT,
  last_login_time DATETIME,
  add_time DATETIME,
  update_time DATETIME,
  email VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS oner_device_status (
  id INT AUTO_INCREMENT PRIMARY KEY,
  device_id VARCHAR(64) NOT NULL,
  time VARCHAR(16),
  date VARCHAR(16),
  data_time DATETIME,
  valid VARCHAR(4),
  longitude DOUBLE,
  longitude_side CHAR(1),
  latitude DOUBLE,
  latitude_side CHAR(1),
  angle DOUBLE,
  speed DOUBLE,
  hdop DOUBLE,
  altitude DOUBLE,
  state VARCHAR(32),
  ad VARCHAR(32),
  odometer DOUBLE,
  add_time DATETIME
);

CREATE TABLE IF NOT EXISTS oner_device_status_history LIKE oner_device_status;
